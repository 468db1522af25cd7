/*
 * Keeps track of the foreground activity: only onActivityResumed acts, writing the resumed
 * activity into the application's currentActivity, and every other lifecycle callback is empty.
 */
package app.injection

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obrino.ObriNoApplication

class ActivityTracker(private val application: ObriNoApplication) : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // Nothing clears this on pause or destroy, so it holds the last resumed activity until
            // another one resumes.
            application.currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
