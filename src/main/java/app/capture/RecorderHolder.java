/*
 * Creates the FrameSampler on first request, blocked or default by the blockedEvent flag at that
 * moment, then reuses it.
 */
package app.capture;

public final class RecorderHolder {
    public FrameSampler recorder;

    public final FrameSampler getRecorder() {
        if (recorder == null) {
            recorder = SessionRecorder.instance.sharedState.blockedEvent ? new BlockedFrameSampler() : new DefaultFrameSampler();
        }
        return recorder;
    }
}
