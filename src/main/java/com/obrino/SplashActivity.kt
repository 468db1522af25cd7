/*
 * Shows a splash progress bar for about seven seconds while the view model loads version data, or
 * marks completion at once when the skip extra is set. States from splashFlow either open
 * ForceUpdateActivity for a result or mark completion, and completion starts SplashStartCoroutine.
 * navigateNext, reached through onFeatureResult, cancels the progress job and opens the menu or
 * onboarding.
 */
package com.obrino

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.ads.AdService
import app.crash.CrashState
import app.feature.FeatureListener
import app.feature.FeatureParams
import app.injection.AbValues
import app.injection.SplashActivityBase
import app.repository.AppRepository
import app.settings.AppSettings
import app.subscription.SubscriptionManager
import com.applovin.sdk.AppLovinPrivacySettings
import com.obrino.screen.splash.SplashViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.fentavik.SmartManager

class SplashActivity : SplashActivityBase(), FeatureListener {
    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var abValues: AbValues

    private val viewModel: SplashViewModel by viewModels()

    /**
     * Progress animation coroutine; navigateNext cancels it so the bar stops updating once the
     * screen is left.
     */
    private var job: Job? = null
    /**
     * Each of the 99 steps waits 7000 / 100 = 70 ms, so the bar reaches 99 after about 6.93 s and
     * never 100.
     */
    private val splashDurationMs = 7000 // 7 seconds
    private lateinit var progressBar: ProgressBar

    /**
     * Not assigned in this class; onDestroy detaches the ad loader listener only when it is true.
     */
    var adShown = false

    val adHelper by lazy { AdService(this, isConsentAccepted = false, this) }

    /**
     * False when there are no extras or the key is absent.
     */
    private val skipVersionCheck by lazy { intent.extras?.getBoolean(EXTRA_SKIP_VERSION_CHECK) ?: false }

    override fun onFeatureResult(params: FeatureParams) {
        navigateNext()
    }

    fun navigateNext() {
        job?.cancel()
        (applicationContext as? ObriNoApplication)?.scheduleVersionCheck()
        // runBlocking holds the main thread until isOnboardingDone returns; true opens the menu
        // with the paywall extra, false opens onboarding.
        if (runBlocking { viewModel.isOnboardingDone() }) {
            startActivity(Intent(this@SplashActivity, MenuActivity::class.java).apply {
                // An existing MenuActivity in the task has the activities above it cleared and
                // receives this intent instead of a new instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Reading it fails fast when abValues was not injected
                abValues
                putExtra("showPaywallAfterLaunch", true)
            })
        } else {
            startActivity(Intent(this@SplashActivity, OnboardingActivity::class.java))
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or results are ignored, so the splash keeps waiting.
        if (requestCode == FORCE_UPDATE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data?.getBooleanExtra("exit", false) == true) {
                finish()
            }
            // Both extras are checked independently, so a result carrying both finishes the
            // activity and still marks completion.
            if (data?.getBooleanExtra("close", false) == true) {
                viewModel.markCompleted()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Forces creation of the decor view
        window.decorView
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        progressBar = findViewById(R.id.progressBar)

        // With the skip extra the version check is bypassed and completion is marked straight
        // away.
        if (skipVersionCheck) viewModel.markCompleted() else viewModel.loadSplash()

        Log.d("MyAI-App", "onConsentGranted")
        SmartManager.onConsentGranted(this)
        CrashState.applyConsent()
        AppLovinPrivacySettings.setHasUserConsent(true, this)
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, this)
        AppLovinPrivacySettings.setDoNotSell(false, this)

        // Collection pauses while the activity is not resumed, such as while ForceUpdateActivity
        // is on top, and continues on return.
        lifecycleScope.launchWhenResumed {
            // With build 10, a minimum of 12 opens a required update, a minimum of 8 with latest
            // 11 opens an optional one, and latest 10 marks completion.
            viewModel.splashFlow.collect { vmState ->
                vmState.version?.let { check ->
                    // Versions above 48 lead to the update screen
                    if (check.minSupportedVersion() > ObriNoApplication.CURRENT_VERSION_CODE) {
                        startForceUpdate(true)
                    } else if (check.latestVersion() > ObriNoApplication.CURRENT_VERSION_CODE) {
                        startForceUpdate(false)
                    } else {
                        viewModel.markCompleted()
                    }
                }
                if (vmState.isCompleted) {
                    // Launched separately so the suspending paywall start does not block
                    // collection; each completed state launches one more.
                    lifecycleScope.launch {
                        showPaywallOnStart()
                    }
                }
            }
        }

        job = lifecycleScope.launch {
            for (progress in 1 until 100) {
                delay((splashDurationMs / 100).toLong())
                progressBar.progress = progress
            }
        }
    }

    private fun startForceUpdate(isUpdateRequired: Boolean) {
        // Runs in the background and is not awaited; the update screen opens immediately.
        lifecycleScope.launch(Dispatchers.IO) {
            showForceUpdateCheck(isUpdateRequired)
        }
        startActivityForResult(Intent(this@SplashActivity, ForceUpdateActivity::class.java).apply {
            putExtra("isUpdateRequired", isUpdateRequired)
        }, FORCE_UPDATE_REQUEST_CODE)
    }

    private suspend fun showPaywallOnStart() = SplashStartCoroutine(this).start()

    private fun showForceUpdateCheck(isUpdateRequired: Boolean) = viewModel.showForceUpdateCheck(isUpdateRequired)

    override fun onDestroy() {
        super.onDestroy()
        // Checking the flag first avoids creating the lazy AdService just to clear its listener.
        if (adShown) {
            adHelper.loader.listener = null
        }
    }

    companion object {
        private const val EXTRA_SKIP_VERSION_CHECK = "skipVersionCheck"
        private const val FORCE_UPDATE_REQUEST_CODE = 1234
    }
}
