/*
 * Finds the foreground activity, first from the cached ActivityState in current and otherwise by
 * reading the activity map of the process's ActivityThread through reflection. Each successful
 * lookup replaces current, and later calls reuse it cheaply. When previous is set, an activity
 * matching its title is skipped for 300 ms after its timestamp. Every reflective failure is
 * swallowed, so callers only ever see an activity or null.
 */
package app.capture;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Map;

public final class ActivityTracker {
    public static ActivityState current;
    public static ActivityState previous;
    public static String lastTitle;

    @Nullable
    public static Activity getCurrentActivity() {
        try {
            if (current != null) {
                // Reuse the cached activity while it was found recently or is not paused.
                Object activityRecord = current.activityRecord;
                // A state with no activity record and without ignorePaused cannot be checked for
                // pausing, so the cache is dropped and a fresh lookup runs.
                if (!(current.ignorePaused || activityRecord != null)) {
                    current = null;
                } else if (Math.abs(System.currentTimeMillis() - current.timestamp) < 50) {
                    return current.activity;
                } else if (current.ignorePaused || !(Boolean) ReflectionUtils.getFieldValue("paused", activityRecord)) {
                    current.timestamp = System.currentTimeMillis();
                    return current.activity;
                } else {
                    current = null;
                }

            }
        } catch (Throwable suppressed) {
        }

        try {
            Class activityThreadClass = ReflectionUtils.classForName("android.app.ActivityThread");
            final Method currentActivityThreadMethod = ReflectionUtils.findMethod(activityThreadClass, "currentActivityThread");
            final Object activityThread = currentActivityThreadMethod.invoke(null);
            Map activities = (Map) ReflectionUtils.getFieldValue("mActivities", activityThread);
            if (activities != null && !activities.isEmpty()) {
                for (Object activityRecord : activities.values()) {
                    // Paused records are passed over, so only a resumed activity can be returned.
                    if ((Boolean) ReflectionUtils.getFieldValue("paused", activityRecord)) {
                        continue;
                    }

                    Activity activity = (Activity) ReflectionUtils.getFieldValue("activity", activityRecord);

                    if (activity != null) {
                        // Skips an activity whose toString equals previous's title while previous
                        // is under 300 ms old; e.g. stamped at 1000 and checked at 1200 it is
                        // skipped, while at 1300 it is taken.
                        if (previous != null && DisplaySizeUtil.stringsEqual(previous.title, activity.toString()) && (System.currentTimeMillis() - previous.timestamp < 300)) {
                            continue;
                        }
                        // ignorePaused is false, so cached reuse later rechecks this record's
                        // paused flag.
                        current = new ActivityState(System.currentTimeMillis(), activityRecord, activity, activity.toString(), false);
                        Logger2.logDebug("ActivityService", "activity found " + activity);
                        return activity;
                    }
                }
            }
        } catch (Throwable e) {
        }

        return null;
    }
}
