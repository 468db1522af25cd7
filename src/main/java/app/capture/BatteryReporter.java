/*
 * Pushes a BATTERY_STATUS system event to the streaming service, carrying the given level and a
 * fixed UNKNOWN state and stamped with elapsed realtime since boot.
 */
package app.capture;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.streaming.events.SystemEventStreamEvent;

public final class BatteryReporter {
    public static final AtomicLong lastEventTime = new AtomicLong(0L);
    public static final AtomicBoolean reported = new AtomicBoolean(false);

    public static void reportBatteryLevel(int percent) {
        // With no findable foreground activity, the reading is dropped rather than queued or
        // retried.
        if (ActivityTracker.getCurrentActivity() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("level", String.valueOf(percent));
            map.put("state", "UNKNOWN");

            StreamingService.pushEvent(new SystemEventStreamEvent(SystemClock.elapsedRealtime(), "BATTERY_STATUS", map));
        }
    }
}
