/*
 * Receives per-frame metrics from a window and counts each frame on the video recorder's frame
 * state; when built with collectMetric true it also stores the frame's animation duration in
 * lastFrameTime. Exceptions are logged rather than propagated.
 */
package app.capture;

import android.view.FrameMetrics;
import android.view.Window;

public final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {

    public final boolean collectMetric;

    public FrameMetricsListener(boolean metrics) {
        collectMetric = metrics;
    }

    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int i) {
        try {
            SessionRecorder.instance.videoRecorder.getFrameState().recordFrame();
            if (collectMetric) {
                final long value = frameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION);
                SessionRecorder.instance.videoRecorder.getFrameState().lastFrameTime.set(value);
            }
        } catch (Exception ex) {
            Logger2.logErrorDetailed("UserXActivityLifecycleCallbacks", "Err in onFrameMetricsAvailable! Msg: " + ex.getMessage(), ex);
        }
    }
}
