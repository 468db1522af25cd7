/*
 * Runnable whose run starts screen recording on the SessionRecorder it was built with.
 */
package app.capture;

public final class MonitorRunnable implements Runnable {

    public final SessionRecorder monitor;

    public MonitorRunnable(SessionRecorder monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.startScreenRecording();
    }
}
