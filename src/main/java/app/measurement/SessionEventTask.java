package app.measurement;

import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzii;
import com.google.android.gms.measurement.internal.zzkn;

/**
 * Represents a task to handle session events for service, application state, and activities.
 * This class implements the Runnable interface, enabling execution in a separate thread.
 */
public final class SessionEventTask implements Runnable {

    public final int kind;
    public final MeasurementComponent target;
    public final long timestamp;

    /**
     * Constructs a SessionEventTask with the specified parameters.
     *
     * @param target The component the task acts on.
     * @param timestamp The timestamp associated with the task.
     * @param kind The kind of task to be performed.
     */
    public SessionEventTask(MeasurementComponent target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 expects target to be a zzii; every other kind expects a zzkn. Any other
                // type fails the cast.
                com.google.android.gms.common.api.internal.p_2 component = (zzii) this.target;
                SessionSettings sessionSettings = ((zzgd) component.c).j;
                zzgd.e(sessionSettings);
                // For kind 0 the timestamp field holds the timeout duration, as the log message
                // reports.
                sessionSettings.sessionTimeout.set(this.timestamp);
                zzgd measurement = (zzgd) component.c;
                zzet logger = measurement.k;
                zzgd.h(logger);
                logger.o.b(Long.valueOf(this.timestamp), "Session timeout duration set");
                break;
            default:
                zzkn tracker = (zzkn) this.target;
                tracker.d();
                tracker.i();
                zzgd trackerMeasurement = (zzgd) tracker.c;
                zzet trackerLogger = trackerMeasurement.k;
                zzgd.h(trackerLogger);
                trackerLogger.p.b(Long.valueOf(this.timestamp), "Activity resumed, time");
                // Timing restarts when the flag is on or the app was marked as backgrounded.
                boolean resetTiming = trackerMeasurement.i.p();
                if (!resetTiming) {
                    SessionSettings settings = ((zzgd) tracker.c).j;
                    zzgd.e(settings);
                    resetTiming = settings.backgrounded.get();
                }
                if (resetTiming) {
                    TimingState timingState = tracker.g;
                    timingState.owner.d();
                    timingState.idleTask.cancel();
                    // Start and last time are set to the same resume time, so measured time begins
                    // at zero. The idle task is cancelled first.
                    long now = this.timestamp;
                    timingState.startTime = now;
                    timingState.lastTime = now;
                }
                ObservedView observedView = tracker.h;
                zzkn viewOwner = observedView.tracker;
                viewOwner.d();
                DelayedTask pendingTask = observedView.pendingTask;
                if (pendingTask != null) {
                    // Any pending delayed task is removed before backgrounded is cleared.
                    viewOwner.e.removeCallbacks(pendingTask);
                }
                SessionSettings sessionSettings2 = ((zzgd) viewOwner.c).j;
                zzgd.e(sessionSettings2);
                // Cleared only after the reset check above has read it; clearing it earlier would
                // make that check always false.
                sessionSettings2.backgrounded.set(false);
                SessionTimer sessionTimer = tracker.f;
                sessionTimer.owner.d();
                com.google.android.gms.common.api.internal.p_2 timerOwner = sessionTimer.owner;
                if (((zzgd) timerOwner.c).c()) {
                    ((zzgd) timerOwner.c).p.getClass();
                    // The session check uses the current wall clock, not this.timestamp.
                    sessionTimer.checkSession(System.currentTimeMillis(), false);
                    break;
                }
                break;
        }
    }
}
