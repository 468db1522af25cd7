/*
 * Event map built from an exception: a fixed event name, the exception message and its stack trace
 * as text.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class RewardedTryShowEvent extends HashMap<String, Object> {
    public RewardedTryShowEvent(Exception e) {
        super();
        put("event", "RewardedTryShow");
        put("message", e.getMessage());
        put("stackTrace", Arrays.toString(e.getStackTrace()));
    }
}
