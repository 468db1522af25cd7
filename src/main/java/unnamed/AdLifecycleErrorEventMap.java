/*
 * Packs an exception into a loggable map under a fixed event name, with its message and stack
 * trace as text.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class AdLifecycleErrorEventMap extends HashMap<String, Object> {
    public AdLifecycleErrorEventMap(Exception e) {
        put("event", "InterstitialTryShow");
        put("message", e.getMessage());
        put("stackTrace", Arrays.toString(e.getStackTrace()));
    }
}
