/*
 * Schedules background API work through Android's JobScheduler, passing a string map to
 * ApiJobService as job extras. uploadSession is the entry for session uploads: it applies the
 * stored sending-method preference and the static enabled switch, then goes through callApi.
 * callApi wraps scheduleJob and logs failures instead of throwing them. The enabled flag is
 * static, so every instance shares it.
 */
package app.capture;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.job.ApiJobService;
import pro.userx.server.model.response.SendingMethod;

public final class JobApiScheduler {
    /**
     * Checked only by uploadSession; callApi and scheduleJob ignore it.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(true);
    public final Context context;

    public JobApiScheduler(Application application) {
        this.context = application;
    }

    /**
     * Any exception from scheduling is caught and logged, so the caller never sees a failure.
     */
    public final void callApi(HashMap<String, String> map, boolean delayed, int jobId) {
        try {
            scheduleJob(map, delayed, jobId);
            Logger2.logInfo("callApiJob success");
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e("Unable to call api!", message, e);
        }
    }

    /**
     * Returns without scheduling when the stored SENDING_METHOD is anything but ANY and the active
     * network is missing or not Wi-Fi; a missing preference counts as ANY.
     */
    public final void uploadSession(String folderName, boolean onlyVideo) {
        Logger2.logDebug("ApiService", "Initiated session upload");
        SharedPreferences preferences = SdkPreferences.instance.prefs;
        SendingMethod method = SendingMethod.ANY;
        if (SendingMethod.valueOf(preferences.getString("SENDING_METHOD", method.name())) != method) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            // Type 1 is a Wi-Fi connection.
            boolean onWifi = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (!onWifi) {
                return;
            }
        }
        if (enabled.get()) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("ACTION", "UPLOAD_SESSION");
                params.put("INITIATED_FOLDER_NAME", folderName);
                params.put("ONLY_VIDEO", String.valueOf(onlyVideo));
                // delayed=true makes the job wait at least 5 seconds before it may run.
                callApi(params, true, 2147483145);
            } catch (Exception e) {
                Logger2.logThrowable("ApiService", e);
            }
        }
    }

    /**
     * Copies each map entry into a PersistableBundle, the type job extras require, and builds a
     * job for ApiJobService that needs some network connection.
     */
    @TargetApi(21)
    public final void scheduleJob(HashMap<String, String> map, boolean delayed, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
        PersistableBundle persistableBundle = new PersistableBundle();
        for (String key : map.keySet()) {
            persistableBundle.putString(key, map.get(key));
        }
        ComponentName componentName = new ComponentName(this.context, ApiJobService.class);
        final int MINIMUM_LATENCY_MILLIS = 5000;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        if (delayed) {
            builder.setMinimumLatency(MINIMUM_LATENCY_MILLIS);
        }
        builder.setExtras(persistableBundle);
        // Scheduling with an id already in use replaces the earlier job, so repeated uploads with
        // the same id don't pile up.
        jobScheduler.schedule(builder.build());
    }
}
