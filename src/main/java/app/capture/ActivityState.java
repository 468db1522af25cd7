/*
 * Holds one snapshot of a found activity: its reflective record, the activity itself, its toString
 * title and a timestamp that ActivityTracker renews on reuse, plus window globals that
 * ViewHierarchy.getRootViews caches lazily.
 */
package app.capture;

import android.app.Activity;

import app.window.WindowGlobals;

public final class ActivityState {
    public long timestamp;
    public final Object activityRecord;
    public final Activity activity;
    public final String title;
    public final boolean ignorePaused;
    public WindowGlobals windowGlobals;

    public ActivityState(long timestamp, Object activityRecord, Activity activity, String title, boolean ignorePaused) {
        this.timestamp = timestamp;
        this.activityRecord = activityRecord;
        this.activity = activity;
        this.title = title;
        this.ignorePaused = ignorePaused;
    }
}
