// Stand-in for the GMA SDK's toast helper: Start() records that it was started and shows nothing.
package gma;

import android.content.Context;

public final class gmatoast {
    private static boolean started;

    private gmatoast() {
    }

    public static void Start(Context context) {
        started = true;
    }
}
