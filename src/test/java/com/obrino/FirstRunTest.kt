/*
 * Walks the first-run screens under Robolectric: the trampoline, the consent screen, the splash
 * with its version check, the update screen and both onboarding flows. The backend rule's version
 * fields decide whether splash or consent asks for an update, and the tests feed update results
 * back to the caller with receiveResult. nextForResult() waits for a start for a result and also
 * takes it off the plain started list, so nextStarted() does not see it twice. The last tests
 * drive the app's background version check by moving the main looper's clock and the process
 * lifecycle by hand.
 */
package com.obrino

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.user.firstuse.SaveSkipOnboardingAction
import app.user.firstuse.SkipOnboardingAction
import com.obrino.screen.onboarding.OnBoardingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.fentavik.SmartManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Read on every access, so each test sees the application Robolectric built for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ObriNoApplication

    /** The next activity that [activity] started for a result, waiting for it. */
    private fun nextForResult(activity: Activity): IntentForResult {
        var next: IntentForResult? = null
        // waitUntil is given the lookup itself, so it keeps polling until a start for a result is
        // recorded.
        waitUntil { next = shadowOf(activity).nextStartedActivityForResult; next != null }
        // Called only to remove the same start from the plain list.
        shadowOf(activity).nextStartedActivity // the same start, also listed among the plain ones
        // Fails the test when nothing was started before waitUntil gave up.
        return next ?: throw AssertionError("${activity.javaClass.simpleName} started nothing for a result")
    }

    /**
     * Version checking runs unless the extra asks to skip it.
     */
    private fun splash(skipVersionCheck: Boolean = false) =
        launch(SplashActivity::class.java, Intent(app, SplashActivity::class.java).putExtra("skipVersionCheck", skipVersionCheck))

    /** The ad SDK stand-in's record of the consent the app granted (static across tests). */
    private val smartConsent = SmartManager::class.java.getDeclaredField("consentGranted").apply { isAccessible = true }

    /**
     * True once the onboarding flag has been saved.
     */
    private fun onboardingSaved() = runBlocking { SkipOnboardingAction(app.userRepository)() }

    @Test
    fun firstRunShowsConsentWhoseLinksAndStartWork() {
        val next = nextStarted(launch(TrampolineActivity::class.java))
        assertEquals(ConsentActivity::class.java.name, next.component!!.className)
        val consent = launch(ConsentActivity::class.java, next)
        val label = consent.findViewById<TextView>(R.id.consentLabel)
        // The link movement method is what makes the label's URL spans clickable.
        assertTrue(label.isShown && label.text.contains("Terms of Use"))
        assertTrue(label.movementMethod is LinkMovementMethod)
        val links = (label.text as Spanned).getSpans(0, label.text.length, URLSpan::class.java)
        assertEquals(2, links.size)

        // The second link opens its URL with ACTION_VIEW.
        links[1].onClick(label)
        val page = nextStarted(consent)
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(Uri.parse(links[1].url), page.data)

        val start = consent.findViewById<Button>(R.id.startButton)
        assertTrue(start.isShown)
        start.performClick()
        // Start opens the splash with the version check skipped and finishes the consent screen.
        val splash = nextStarted(consent)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertTrue(splash.getBooleanExtra("skipVersionCheck", false))
        assertTrue(consent.isFinishing)
        // Polled because skipping consent is saved in the background.
        assertTrue(waitUntil { runBlocking { app.appRepository.isSkipConsent() } })
    }

    @Test
    fun consentOpensTheUpdateScreenWhenTheBackendAsksForIt() {
        // A required version of 49 makes the update required, while 48 does not, as the asserts
        // below show.
        backend.backend.requiredVersion = 49
        val consent = launch(ConsentActivity::class.java)
        val update = nextForResult(consent)
        // The consent screen asks with request code 5678, the splash with 1234.
        assertEquals(5678, update.requestCode)
        assertEquals(ForceUpdateActivity::class.java.name, update.intent.component!!.className)
        assertTrue(update.intent.getBooleanExtra("isUpdateRequired", false))
    }

    @Test
    fun laterRunGoesStraightToSplash() {
        // Once consent is saved, the trampoline goes to the splash without the skip extra.
        runBlocking { app.appRepository.saveSkipConsent() }
        val next = nextStarted(launch(TrampolineActivity::class.java))
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("skipVersionCheck", false))
    }

    @Test
    fun splashAppliesAdConsentFillsItsBarAndMovesOnOnceTheUpdateIsSkipped() {
        // Cleared first, so the check at 622 shows this splash run granted consent.
        smartConsent.setBoolean(null, false)
        // Only the optional version is raised, so the update screen offers Skip.
        backend.backend.optionalVersion = 49
        val splash = splash()
        val privacy = app.getSharedPreferences("applovin_privacy", 0)
        // Consent is written to the ad SDK's privacy preferences: consent given, not age
        // restricted, no do-not-sell.
        assertTrue(privacy.getBoolean("has_user_consent", false))
        assertFalse(privacy.getBoolean("is_age_restricted_user", true))
        assertFalse(privacy.getBoolean("do_not_sell", true))
        assertTrue(smartConsent.getBoolean(null))

        val request = nextForResult(splash)
        assertEquals(1234, request.requestCode)
        val bar = splash.findViewById<ProgressBar>(R.id.progressBar)
        // After 7 seconds of looper time the bar stands at 99, not 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertEquals(99, bar.progress)

        val update = launch(ForceUpdateActivity::class.java, request.intent)
        val skip = update.findViewById<View>(R.id.skipContainer)
        assertTrue(skip.isShown)
        skip.performClick()
        assertTrue(update.isFinishing)
        // Skip finishes the update screen with "close" in its result.
        assertTrue(shadowOf(update).resultIntent.getBooleanExtra("close", false))
        // Handing that result back lets the splash go on to onboarding and finish.
        shadowOf(splash).receiveResult(request.intent, shadowOf(update).resultCode, shadowOf(update).resultIntent)
        assertEquals(OnboardingActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashAsksForTheUpdateTheBackendServesOrGoesToOnboardingOrTheMenu() {
        backend.backend.requiredVersion = 49
        backend.backend.optionalVersion = 49
        // Both versions at 49: the update is required.
        assertTrue(nextForResult(splash()).intent.getBooleanExtra("isUpdateRequired", false))
        backend.backend.requiredVersion = 48
        // Required at 48, optional at 49: the update is offered but not required.
        assertFalse(nextForResult(splash()).intent.getBooleanExtra("isUpdateRequired", true))
        backend.backend.optionalVersion = 48
        // Both at 48: no update, so the splash goes to onboarding.
        assertEquals(OnboardingActivity::class.java.name, nextStarted(splash()).component!!.className)

        runBlocking { SaveSkipOnboardingAction(app.userRepository)() }
        val menu = nextStarted(splash())
        assertEquals(MenuActivity::class.java.name, menu.component!!.className)
        // With onboarding saved, the splash goes to the menu and asks it to show the paywall.
        assertTrue(menu.getBooleanExtra("showPaywallAfterLaunch", false))
    }

    @Test
    fun forceUpdateRequiredOnlyExitsAndUpdateOpensTheStore() {
        backend.backend.requiredVersion = 49
        val splash = splash()
        val request = nextForResult(splash)
        val update = launch(ForceUpdateActivity::class.java, request.intent)
        // A required update hides Skip.
        assertFalse(update.findViewById<View>(R.id.skipContainer).isShown)

        update.findViewById<Button>(R.id.updateButton).performClick()
        val store = nextStarted(update)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Update opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=com.obrino"), store.data)

        update.onBackPressed()
        assertTrue(update.isFinishing)
        // Back finishes the screen with "exit" in its result, and the splash then finishes without
        // starting anything.
        assertTrue(shadowOf(update).resultIntent.getBooleanExtra("exit", false))
        shadowOf(splash).receiveResult(request.intent, shadowOf(update).resultCode, shadowOf(update).resultIntent)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun onboardingSkipAndPagingThroughOpenTheMenuWithTheFlagSaved() {
        val first = launch(OnboardingActivity::class.java)
        // Waited on so the screen's saved flag is set before Skip is clicked.
        waitUntil { first.viewModel.state.value.isSaved }
        first.findViewById<View>(R.id.skipContainer).performClick()
        val menu = nextStarted(first)
        assertEquals(MenuActivity::class.java.name, menu.component!!.className)
        // Leaving the first onboarding tells the menu it is the first one.
        assertTrue(menu.getBooleanExtra("isFirstOnboarding", false))
        assertTrue(first.isFinishing)
        assertTrue(onboardingSaved())

        // A second time: Next shows each page, and the last one leaves as Skip does.
        val onboarding = launch(OnboardingActivity::class.java)
        waitUntil { onboarding.viewModel.state.value.isSaved }
        val title = onboarding.findViewById<TextView>(R.id.onboardingTitleLabel)
        // Each Next shows the next title; the second page also shows its background.
        assertEquals(app.getString(R.string.onboarding_title_1), title.text.toString())
        val next = onboarding.findViewById<View>(R.id.nextButton)
        next.performClick()
        assertEquals(app.getString(R.string.onboarding_title_2), title.text.toString())
        assertTrue(onboarding.findViewById<View>(R.id.bg_2).isShown)
        next.performClick()
        assertEquals(app.getString(R.string.onboarding_title_3), title.text.toString())
        // Next on the third page leaves as Skip does, this time without the first-onboarding flag.
        next.performClick()
        val again = nextStarted(onboarding)
        assertEquals(MenuActivity::class.java.name, again.component!!.className)
        assertFalse(again.getBooleanExtra("isFirstOnboarding", true))
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun otherOnboardingVersionPagesThroughToTheMenuWithTheFlagSaved() {
        val onboarding = launch(OnBoardingActivity::class.java)
        val next = onboarding.binding.nextButton
        // Three Next clicks page through both titles and then open the menu.
        next.performClick()
        assertEquals(app.getString(R.string.on_boarding_title_2), onboarding.binding.titleText.text.toString())
        next.performClick()
        assertEquals(app.getString(R.string.on_boarding_title_3), onboarding.binding.titleText.text.toString())
        next.performClick()
        val menu = nextStarted(onboarding)
        assertEquals(MenuActivity::class.java.name, menu.component!!.className)
        assertTrue(menu.getBooleanExtra("isFirstOnboarding", false))
        // This version saves the onboarding flag as well.
        assertTrue(onboardingSaved())
    }

    @Test
    fun appVersionCheckOpensTheUpdateOverTheResumedScreenOnceTheTtlPassesAndStopsAtTtlZero() {
        // The loop's delay runs on the main looper, so Robolectric's clock can pass the TTL.
        app.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // A TTL of 1 keeps the version check looping after the splash's first check.
        backend.backend.versionTtl = 1
        val onboardingIntent = nextStarted(splash())
        val screen = launch(OnboardingActivity::class.java, onboardingIntent)
        // Robolectric keeps one process lifecycle for all tests: put it in the foreground, as now.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        assertTrue(app.isResumed)
        backend.backend.requiredVersion = 49
        // The next check finds a required update and a TTL of 0.
        backend.backend.versionTtl = 0

        // 59 seconds of looper time start nothing; stepping one second at a time then brings the
        // update screen over the resumed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertNull(shadowOf(screen).nextStartedActivity)
        var update: Intent? = null
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            update = shadowOf(screen).nextStartedActivity
            update != null
        }
        assertEquals(ForceUpdateActivity::class.java.name, update!!.component!!.className)
        assertTrue(update!!.getBooleanExtra("isUpdateRequired", false))
        // The check stored the served TTL of 0, so the loop stops.
        assertTrue(waitUntil { app.versionCheckJob!!.isCompleted })
        // Five more minutes start nothing, since the loop has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertNull(shadowOf(screen).nextStartedActivity)

        val required = launch(ForceUpdateActivity::class.java, update)
        // Here back leaves the required screen open, unlike the screen started for a result from
        // the splash.
        required.onBackPressed()
        assertFalse(required.isFinishing)
    }

    @Test
    fun unreachableBackendLetsSplashGoOnWithoutAnUpdate() {
        // With the backend stopped, the splash skips the update and goes straight to onboarding,
        // starting nothing else.
        backend.backend.stop()
        val splash = splash()
        assertEquals(OnboardingActivity::class.java.name, nextStarted(splash).component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
