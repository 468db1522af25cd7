/*
 * Global static Android Context slot, null until something assigns it.
 */
package unnamed;

import android.content.Context;

public final class ContextHolder {
    public static Context context;
}
