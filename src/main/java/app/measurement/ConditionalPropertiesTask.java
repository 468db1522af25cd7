package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.measurement.internal.zzej;
import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzjx;
import com.google.android.gms.measurement.internal.zzln;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;

/**
 * Task to asynchronously retrieve conditional properties for the given origin, name, and app info.
 * Implements the Runnable interface.
 */
public final class ConditionalPropertiesTask implements Runnable {

    public final zzjx service;
    public final String origin;
    public final String name;
    public final zzq appInfo;
    public final zzcf callback;

    /**
     * Constructs an instance of ConditionalPropertiesTask.
     *
     * @param service  The service to interact with.
     * @param origin   The origin to search for.
     * @param name     The name to search for.
     * @param appInfo  The app info associated with the request.
     * @param callback The callback to be invoked with the retrieved conditional properties.
     */
    public ConditionalPropertiesTask(zzjx service, String origin, String name, zzq appInfo, zzcf callback) {
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.appInfo = appInfo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        zzq appInfo = this.appInfo;
        String name = this.name;
        String origin = this.origin;
        zzcf callback = this.callback;
        zzjx service = this.service;
        // Starts empty, so the callback gets an empty list when there is no service connection or
        // the remote call fails.
        ArrayList properties = new ArrayList();
        try {
            try {
                zzej remoteService = service.f;
                if (remoteService == null) {
                    zzet logger = ((zzgd) service.c).k;
                    zzgd.h(logger);
                    logger.h.c(origin, name, "Failed to get conditional properties; not connected to service");
                } else {
                    // appInfo is checked only on the connected path; without a connection it is
                    // never read.
                    Preconditions.j(appInfo);
                    properties = zzln.p(remoteService.V1(origin, name, appInfo));
                    // Runs only after a successful fetch, never after a remote exception.
                    service.r();
                }
            } catch (RemoteException e) {
                zzet logger = ((zzgd) service.c).k;
                zzgd.h(logger);
                logger.h.d(origin, "Failed to get conditional properties; remote exception", name, e);
            }
        } catch (Throwable th) {
            zzln failureUtils = ((zzgd) service.c).n;
            zzgd.e(failureUtils);
            failureUtils.C(callback, properties);
            throw th;
        }
        // The callback always receives the list, empty if nothing could be fetched.
        zzln utils = ((zzgd) service.c).n;
        zzgd.e(utils);
        utils.C(callback, properties);
    }
}
