// Stand-in for the GMA SDK: get() hands back the one instance, bound to the application context.
// It does no SDK work.
package gma;

import android.content.Context;

public final class GmaSdk {
    private static GmaSdk instance;

    private final Context context;

    private GmaSdk(Context context) {
        this.context = context;
    }

    public static synchronized GmaSdk get(Context context) {
        if (instance == null) {
            instance = new GmaSdk(context.getApplicationContext());
        }
        return instance;
    }
}
