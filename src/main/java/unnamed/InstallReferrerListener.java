/*
 * Handles Play install referrer connection events for AttributionManager. After an OK setup it
 * reads the referrer details only if the manager still has no installInfo, and converts the
 * install begin time from seconds to milliseconds. It then passes everything to onInstallReferrer
 * and ends the connection. A disconnect increments the counter in its InstallRetryCallback and
 * reconnects, at once on the first retry and after a growing delay on later ones, until maxRetries
 * is passed.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class InstallReferrerListener implements InstallReferrerStateListener {

    public final InstallRetryCallback retryCallback;

    public final Context context;

    /**
     * In the shown caller, lock and manager are the same instance. Callbacks hold it while they
     * touch manager state.
     */
    public final AttributionManager lock;

    public final AttributionManager manager;

    /**
     * Kept so the retry path can hand this listener back to startConnection.
     */
    public final InstallReferrerListener self;

    public InstallReferrerListener(final AttributionManager manager, AttributionManager lock, Context context) {

        this.manager = (manager);
        this.self = this;
        this.lock = (lock);
        this.context = context;

        // One retry counter per listener, so retries build up only within this connection attempt.
        this.retryCallback = new InstallRetryCallback(this);

    }

    @Override
    public void onInstallReferrerSetupFinished(final int responseCode) {

        synchronized (this.lock) {

            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {

                try {

                    // Skipped when installInfo already exists, so a repeated connection from
                    // registerInstall does not rebuild the record.
                    if (this.manager.installInfo == null) {

                        final ReferrerDetails response = this.manager.referrerClient.getInstallReferrer();

                        String installReferrer = response.getInstallReferrer();

                        long clickTimestamp = response.getReferrerClickTimestampSeconds();

                        long installTs = response.getInstallBeginTimestampSeconds();

                        yb.b_2 installTimestamp = null;

                        // A positive begin time in seconds is multiplied by 1000. Zero or less
                        // uses the no-argument constructor instead.
                        if (installTs > 0)
                            installTimestamp = new yb.b_2(installTs * 1000);
                        else
                            installTimestamp = new yb.b_2();

                        Log.d("TR@CK_Attribution", "Install time " + installTimestamp.toString() + " its " + installTs);

                        Log.d("TR@CK_Attribution", "Install referrer " + installReferrer);

                        this.manager.onInstallReferrer(this.context, installReferrer, installTimestamp, installTs, clickTimestamp);

                    }

                } catch (final RemoteException ex) {

                    ex.printStackTrace();

                }

                // The connection is ended once the OK response is handled, read or not.
                this.manager.referrerClient.endConnection();

                return;

            }

            // Other response codes are only logged; they cause no retry and no endConnection.
            AttributionManager.logEmptyListener();

        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

        InstallRetryCallback retry = this.retryCallback;
        int attempt = ++retry.retryCount;
        int maxRetries = retry.maxRetries;

        if (attempt <= maxRetries) {

            retry.log("Failure. Will retry no." + retry.retryCount + ". Exception: Service disconnected");

            if (retry.retryCount <= 3) {
                AttributionManager.logEmptyListener();
            }

            int count = retry.retryCount;

            // The first retry reconnects right away while holding the lock.
            if (count == 1) {

                synchronized (retry.outer.lock) {

                    InstallReferrerListener listener = retry.outer;
                    listener.manager.referrerClient.startConnection(listener.self);

                }

            } else {

                // one second per earlier retry, at most ten seconds
                count--;
                // Example: retryCount 3 gives count 2 and a 2000 ms delay; retryCount 15 would be
                // capped at 10000 ms. new Handler() binds to the current thread's Looper.
                double delay = (double) 1000 * count;
                double maxDelay = 10000;
                int delayMs = (int) (delay > maxDelay ? maxDelay : delay);

                new Handler().postDelayed(new RetryTask(retry, delayMs), delayMs);

            }

        } else {

            retry.log("Failure. Maximum number of retries (" + maxRetries + ") exceeded. Exception: Service disconnected");

            AttributionManager.logEmptyListener();

        }

    }

}
