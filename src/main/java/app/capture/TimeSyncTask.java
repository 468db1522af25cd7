/*
 * Runnable that configures the shared NtpClock and runs one time sync. It sets the host from
 * RemoteFlags, a 4000 maximum server delay, a 3000 timeout and a UserRepository. It can also erase
 * cached time values before calling sync. StreamingService.pushTimeInfo runs whether the sync
 * succeeds or throws, and any exception is logged instead of propagated.
 */
package app.capture;

import android.app.Application;

import pro.userx.RemoteFlags;

public final class TimeSyncTask implements Runnable {
    public final boolean clearCache;

    public TimeSyncTask(boolean clearCache) {
        this.clearCache = clearCache;
    }

    @Override
    public final void run() {
        try {
            Logger2.logDebug("TimerHelper", "syncTime start");
            long currentTimeMillis = System.currentTimeMillis();
            Application appCtx = SessionRecorder.getApplicationContext();
            NtpClock ntpClock = NtpClock.INSTANCE;
            String ntpServerUrlAddress = RemoteFlags.getNtpServerAddress();
            // Each setting is written under the clock's own lock, all before sync() is called.
            synchronized (ntpClock) {
                ntpClock.ntpHost = ntpServerUrlAddress;
            }
            synchronized (ntpClock) {
                NtpClock.maxServerDelay = 4000;
            }
            com.google.android.gms.common.api.internal.p_2 ntpCacheStore;
            synchronized (ntpClock) {
                ntpCacheStore = NtpClock.cacheStore;
                ntpCacheStore.c = new UserRepository(appCtx);
            }
            synchronized (ntpClock) {
                NtpClock.timeoutMs = 3000;
            }
            // With clearCache, the repository installed just above loses its cached boot time,
            // device uptime and SNTP time before the sync.
            if (this.clearCache) {
                FragmentCallbacks boundaryCallback = (FragmentCallbacks) ntpCacheStore.c;
                if (boundaryCallback != null) {
                    UserRepository userRepository = (UserRepository) boundaryCallback;
                    userRepository.prefs.edit().remove("cached_boot_time").apply();
                    userRepository.prefs.edit().remove("cached_device_uptime").apply();
                    userRepository.prefs.edit().remove("cached_sntp_time").apply();
                }
            }
            ntpClock.sync();
            // processingTime is only logged.
            long processingTime = System.currentTimeMillis() - currentTimeMillis;
            StreamingService.pushTimeInfo();
            Logger2.logDebug("TimerHelper", "syncTime finished, processingTime: " + processingTime);
        } catch (Exception e) {
            StreamingService.pushTimeInfo();
            Logger2.logErrorTagged("TimerHelper", "syncTime error, msg: " + e.getMessage());
        }
    }
}
