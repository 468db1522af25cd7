/*
 * Bound Android service for rewarded ads that mostly logs its lifecycle; binding returns a
 * LocalBinder that has no members of its own.
 */
package org.fentavik.ads.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class RewardedInternalService extends Service {
    public final LocalBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client gets the same binder, created along with the service.
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        Log.d("SmartRewAdService", "service destroy");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SmartRewAdService", "RewardedInternalService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Log.d("SmartRewAdService", "Service unBind");
        // Returning false means Android does not call onRebind when clients bind again after all
        // have unbound.
        return false;
    }
}
