/*
 * Forwards each memory-trim callback to the SessionRecorder: it marks the tracker's memoryTrimmed
 * flag first, then logs and passes the level to onGoToBackground. Configuration and low-memory
 * callbacks do nothing.
 */
package app.capture;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class MemoryTrimListener implements ComponentCallbacks2 {

    public final SessionRecorder monitor;

    public MemoryTrimListener(SessionRecorder monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onTrimMemory(int level) {
        monitor.activityTracker.memoryTrimmed = true;
        Logger2.logDebug("UserX", "onTrimMemory level: " + level);
        monitor.onGoToBackground(level);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {}

    @Override
    public void onLowMemory() {}
}
