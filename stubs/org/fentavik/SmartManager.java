// Stand-in for the SmartManager ad-management SDK: holds the flags and the user id the app sets
// before init, and records init, consent and the "SDK ready" call c(). It shows no ads.
package org.fentavik;

import android.app.Activity;
import android.content.Context;

public final class SmartManager {
    public static boolean a;
    public static boolean b;
    public static boolean c;
    public static boolean d;
    public static boolean e;
    public static long f;
    public static boolean g;
    public static boolean h;
    public static boolean i;
    public static boolean j;
    public static String k;

    private static Context context;
    private static boolean consentGranted;
    private static boolean ready;

    private SmartManager() {
    }

    public static void init(Context context) {
        SmartManager.context = context.getApplicationContext();
    }

    public static void c() {
        ready = true;
    }

    public static void onConsentGranted(Activity activity) {
        consentGranted = true;
    }
}
