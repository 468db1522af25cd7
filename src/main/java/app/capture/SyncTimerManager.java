/*
 * Lazily created shared holder for a Timer, a SamplerTimerTask and last start and end times, which
 * start at 0.
 */
package app.capture;

import java.util.Timer;

public final class SyncTimerManager {
    public static SyncTimerManager instance;
    public Timer timer;
    public SamplerTimerTask task;
    public long lastStartTime = 0;
    public long lastEndTime = 0;

    public interface TimerCallback {}

    public static SyncTimerManager getInstance() {
        if (instance == null) {
            // The second null check inside the class lock keeps concurrent first calls from
            // creating two instances.
            synchronized (SyncTimerManager.class) {
                if (instance == null) {
                    instance = new SyncTimerManager();
                }
            }
        }
        return instance;
    }
}
