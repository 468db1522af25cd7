/*
 * Event map for a failed rewarded show, holding the exception message, possibly null, and its
 * stack trace flattened into one string.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class TryShowErrorEvent extends HashMap<String, Object> {
    public TryShowErrorEvent(Exception e) {
        put("event", "RewardedTryShow");
        put("message", e.getMessage());
        put("stackTrace", Arrays.toString(e.getStackTrace()));
    }
}
