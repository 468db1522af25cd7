/*
 * Sets up the app process and runs a repeating version check. onCreate does the SDK setup only in
 * the main process: Apphud with the subscription listener, SmartManager, UserX and AppLovin. It
 * also starts device registration and registers ForegroundTracker and ActivityTracker.
 * ForegroundTracker calls scheduleVersionCheck on every resume and cancels versionCheckJob on
 * stop. Each check waits a server-given number of minutes, fetches version info and may open
 * ForceUpdateActivity through showForceUpdate, which reads isResumed and currentActivity.
 */
package com.obrino

import analytics.EventTracker
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.multidex.MultiDex
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import app.injection.ActivityTracker
import app.injection.HiltApplicationBase
import app.injection.SmartManagerInitCoroutine
import com.apphud.sdk.Apphud
import com.applovin.exoplayer2.a.SharedCallbacks
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fentavik.SmartManager
import pro.userx.UserX
import app.repository.AppRepository
import app.repository.GetVersionInfo
import app.repository.GetVersionTtl
import app.subscription.SubscriptionListener
import app.subscription.SubscriptionManager
import app.user.firstuse.RegisterDeviceTask
import app.user.firstuse.UserRepository

class ObriNoApplication : HiltApplicationBase() {
    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var appScope: CoroutineScope

    /**
     * Holds the single pending check coroutine, so that scheduleVersionCheck and
     * ForegroundTracker.onStop can cancel it.
     */
    var versionCheckJob: Job? = null

    /**
     * True between process onResume and onStop. While it is false, showForceUpdate starts nothing.
     */
    var isResumed: Boolean = false

    companion object {
        // Version code the fetched versions are compared against
        const val CURRENT_VERSION_CODE = 48

        /**
         * Milliseconds in one minute. It is widened to Long before multiplying, so a TTL of 30
         * gives a 1,800,000 ms delay.
         */
        private const val ONE_MINUTE = 1000 * 60

        // Show force update activity
        private fun ObriNoApplication.showForceUpdate(required: Boolean) {
            // With no activity, or one that is finishing or destroyed, the prompt is dropped for
            // this round. The loop still reschedules afterwards.
            val activity = currentActivity ?: return
            if (activity.isFinishing || activity.isDestroyed || !isResumed) {
                return
            }

            val intent = Intent(activity, ForceUpdateActivity::class.java)
            intent.putExtra("isUpdateRequired", required)
            intent.putExtra("isBackEnabled", !required) // back button is enabled only when the update is optional
            activity.startActivity(intent)
        }
    }

    var currentActivity: Activity? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files right after the base context is attached, before code
        // in them can be loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Finds this process's entry by pid. If the lookup yields null, the name comparison fails
        // and onCreate returns early, as it does in any non-main process.
        val runningProcess = (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses
            ?.firstOrNull { it.pid == android.os.Process.myPid() }

        if (runningProcess?.processName != packageName) {
            // Only set data directory suffix if needed (multi-process support)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && runningProcess?.processName != null) {
                // On API 28 and above, each secondary process gets its own WebView data directory,
                // named after the process.
                WebView.setDataDirectorySuffix(runningProcess.processName)
            }
            return
        }

        Log.d("Apphud-ObriNo", "Init Apphud")
        Apphud.setListener(SubscriptionListener(subscriptionManager))
        val apphudContext = subscriptionManager.context
        val apiKey = apphudContext.getString(R.string.apphud_api_key)
        Log.d("Apphud-ObriNo", "Initiate apphud without key")
        Apphud.start(apphudContext, apiKey)
        Apphud.collectDeviceIdentifiers()
        Log.d("Apphud-ObriNo", "Apphud UserId: ${Apphud.userId()}")
        // userId can be null. It goes to SmartManager only when non-null, but it is passed to
        // UserX as it is.
        val userId = Apphud.userId()

        subscriptionManager.checkSubscription()

        // Configure SmartManager before initializing it
        SmartManager.a = true
        SmartManager.d = true
        // Runs on an IO thread in a scope tied to no lifecycle, in parallel with the assignments
        // and init call that follow.
        CoroutineScope(Dispatchers.IO).launch(block = SmartManagerInitCoroutine(this))
        SmartManager.g = true
        // h, i and j take whatever value a holds at this point.
        SmartManager.h = SmartManager.a
        SmartManager.i = SmartManager.a
        SmartManager.j = SmartManager.a
        SmartManager.f = 20000L
        if (userId != null) {
            SmartManager.k = userId
        }
        SmartManager.e = false
        SmartManager.c = true
        SmartManager.init(this)

        // a chooses the UserX token: the test token when it is true, the production token
        // otherwise.
        val userXTokenId = if (SmartManager.a) R.string.userx_proj_tk_test else R.string.userx_proj_tk
        UserX.init(getString(userXTokenId))
        UserX.setUserId(userId)

        try {
            // Initialize the AppLovin SDK
            val appLovinSdk = AppLovinSdk.getInstance(this)
            // Verbose logging is on only when SmartManager.a is false.
            appLovinSdk.settings.setVerboseLogging(!SmartManager.a)
            appLovinSdk.mediationProvider = AppLovinMediationProvider.MAX

            AppLovinSdk.initializeSdk(this, SharedCallbacks(this))
        } catch (e: Exception) {
            // An AppLovin setup failure is logged and SmartManager.c() is called, and startup
            // still continues.
            Log.d("MyAI-App", "AppLovin init failed ${e.message}")
            SmartManager.c()
        }

        // Registration runs in the repository's scope, so onCreate does not wait for it.
        userRepository.appScope.launch(block = RegisterDeviceTask(userRepository))

        // Track foreground/background state
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundTracker(this))

        val activityTracker = ActivityTracker(this)
        registerActivityLifecycleCallbacks(activityTracker)
    }

    fun scheduleVersionCheck() {
        // Only one check job is kept. Each run ends by calling this method again, which replaces
        // the job.
        versionCheckJob?.cancel()

        var interval: Int

        versionCheckJob = appScope.launch {
            interval = withContext(Dispatchers.IO, GetVersionTtl(appRepository))

            // A TTL of zero or less ends the cycle with no reschedule until the next onResume.
            if (interval <= 0) return@launch
            delay(interval * ONE_MINUTE.toLong())

            val result = withContext(Dispatchers.IO, GetVersionInfo(appRepository))
            val version = result.first
            val forceUpdateVersion = version.forceUpdateVersion
            val minimumVersion = version.minimumVersion

            // forceUpdateVersion wins over minimumVersion. Against 48: force 50 and minimum 49
            // gives the required screen, force 48 and minimum 49 gives the optional one, and both
            // at 48 or below shows nothing.
            when {
                forceUpdateVersion > CURRENT_VERSION_CODE -> showForceUpdate(true)
                minimumVersion > CURRENT_VERSION_CODE -> showForceUpdate(false)
            }

            // Schedule the next check
            scheduleVersionCheck()
        }
    }
}
