/*
 * Tests the paywall: SubscriptionManager.showPaywall starts PaywallActivity, whose view model
 * loads plans through TierListLoader from the Apphud SDK's paywall list. The tests check the plan
 * rows, plan selection, purchase, restore, close and back, conditional showing, the special-offer
 * countdown and the empty-catalogue error. paywalls() reads or replaces the SDK's private paywalls
 * field through reflection, and each test that replaces it puts the original list back in a
 * finally block. openPaywall waits until loading has ended and the plan list shows the expected
 * number of rows. Analytics events are read back from the log, and the @After hook resets the paid
 * state.
 */
package com.obrino

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.subscription.TierListLoader
import com.apphud.sdk.Apphud
import com.apphud.sdk.domain.ApphudPaywall
import kotlinx.coroutines.runBlocking
import org.fentavik.SmartManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @get:Rule
    val backend = BackendRule()

    private val app get() = RuntimeEnvironment.getApplication() as ObriNoApplication
    /**
     * A getter, so it always uses the running test's application.
     */
    private val manager get() = app.subscriptionManager

    @After
    fun unpaid() = setPaid(false)

    /** The analytics events sent so far (the stand-in logs them under "Analytics"). */
    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    /**
     * The subscription flag that the manager has stored, read with a blocking call.
     */
    private fun stored() = runBlocking { manager.fetchFlag() }

    /** The stand-in's paywalls, once its start has "loaded" them; [paywalls] replaces them. */
    private fun paywalls(paywalls: List<ApphudPaywall>? = null): List<ApphudPaywall> {
        // Idles first so the SDK's start-up load has filled the field before it is read or
        // replaced.
        shadowOf(Looper.getMainLooper()).idle()
        // The field is private, so reflection is the only way to swap in a test catalogue.
        val field = Apphud::class.java.getDeclaredField("paywalls").apply { isAccessible = true }
        if (paywalls != null) field.set(Apphud, paywalls)
        return Apphud.paywalls()
    }

    /** Opens the paywall as the app does, through SubscriptionManager.showPaywall. */
    private fun openPaywall(firstLaunch: Boolean = false, plans: Int = 2): PaywallActivity {
        // A bare activity for showPaywall to start from; the started intent is then launched for
        // real.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showPaywall(host, "Settings", firstLaunch, "Settings")
        val intent = nextStarted(host)
        assertEquals(PaywallActivity::class.java.name, intent.component!!.className)
        val paywall = launch(PaywallActivity::class.java, intent)
        val list = paywall.findViewById<RecyclerView>(R.id.planList)
        // Waits for both the end of loading and exactly [plans] rows; the error test passes 0.
        assertTrue(waitUntil { !paywall.viewModel.stateFlow.value.isLoading && list.childCount == plans })
        return paywall
    }

    private fun row(paywall: PaywallActivity, index: Int) = paywall.findViewById<RecyclerView>(R.id.planList).getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun plansAreParsedFromThePaywallInTheVersionRange() {
        val catalog = paywalls()
        // The second product of the first catalogue paywall is reused, so each extra paywall has a
        // real product.
        val annual = catalog[0].products!![1]
        // Only the catalogue's paywall (versions 1 and up) covers version 48.
        val tooNew = ApphudPaywall(mapOf("minVersion" to 50, "maxVersion" to 0, "selectedProduct" to "annual"), listOf(annual))
        // App version 48 is above 47, so this paywall is skipped. The one above is skipped because
        // 48 is below 50.
        val tooOld = ApphudPaywall(mapOf("minVersion" to 1, "maxVersion" to 47, "selectedProduct" to "annual"), listOf(annual))
        // With no version keys, this paywall is skipped too, as the expected result shows.
        val noRange = ApphudPaywall(mapOf("selectedProduct" to "annual"), listOf(annual))
        // The three rejected paywalls come first, so the loader must skip them to reach the
        // catalogue.
        paywalls(listOf(tooNew, tooOld, noRange) + catalog)
        try {
            // The loader returns the weekly and annual tiers in that order.
            val (weekly, yearly) = runBlocking { TierListLoader(manager).load() }
            // The weekly tier carries a 3-day trial and an offer id and is selected by default.
            assertEquals(listOf("premium_weekly", "P1W", "$4.99", "P3D", "weekly-trial"),
                weekly.plan.run { listOf(sku, period, price, trialPeriod, offerId) })
            assertTrue(weekly.isSelected)
            assertFalse(weekly.plan.isMostPopular)
            // The annual tier has no trial and an empty offer id, and it is marked most popular.
            assertEquals(listOf("premium_annual", "P1Y", "$39.99", null, ""),
                yearly.plan.run { listOf(sku, period, price, trialPeriod, offerId) })
            assertFalse(yearly.isSelected)
            assertTrue(yearly.plan.isMostPopular)
            // The loader also records the product ids it returned, in the same order.
            assertEquals(listOf("premium_weekly", "premium_annual"), manager.pendingItems.map { it.product_id })
        } finally {
            // Restores the catalogue even when an assertion fails, so later tests see the normal
            // list.
            paywalls(catalog)
        }
    }

    @Test
    fun paywallShowsThePlansAndPickingOneSelectsIt() {
        val paywall = openPaywall()
        val weekly = row(paywall, 0)
        val annual = row(paywall, 1)
        // The weekly row shows the one-week name and a 3-day trial line, with its radio checked.
        assertEquals(paywall.getString(R.string.getPro_freeTrialOneWeek), text(weekly, R.id.tierNameText))
        assertEquals(paywall.getString(R.string.getPro_freeTrialAutoRenewablePeriodDays, "3"), text(weekly, R.id.trialText))
        assertTrue(weekly.findViewById<RadioButton>(R.id.radioButton).isChecked)
        assertEquals(paywall.getString(R.string.getPro_freeTrialOneYear), text(annual, R.id.tierNameText))
        assertTrue(annual.findViewById<View>(R.id.popularBadge).isShown)
        assertEquals(paywall.getString(R.string.paywall_title), text(paywall.window.decorView, R.id.titleText))
        // The trial info starts with the trial length in days, here "3 ".
        assertTrue(text(paywall.window.decorView, R.id.trialInfoText).startsWith("3 "))

        // Choosing annual moves the check to row 1, switches to the no-trial title, hides the
        // trial info and logs AnnualPlan_Selection.
        annual.performClick()
        assertTrue(waitUntil { row(paywall, 1).findViewById<RadioButton>(R.id.radioButton).isChecked })
        assertFalse(row(paywall, 0).findViewById<RadioButton>(R.id.radioButton).isChecked)
        assertEquals(paywall.getString(R.string.paywall_no_trial_title), text(paywall.window.decorView, R.id.titleText))
        assertFalse(paywall.findViewById<View>(R.id.trialInfoText).isShown)
        assertTrue(paywall.findViewById<View>(R.id.continueButton).isEnabled)
        assertTrue(events().any { it.startsWith("AnnualPlan_Selection") })
    }

    @Test
    fun unpaidPurchasesFailAndRestoreFindsNothing() {
        val paywall = openPaywall()
        for (button in listOf(R.id.continueButton, R.id.trialButton)) {
            // Cleared on each pass, so the SubscribeStart check sees only the event of the button
            // just clicked.
            ShadowLog.clear()
            paywall.findViewById<View>(button).performClick()
            assertTrue(waitUntil { events().any { it.startsWith("SubscribeStart") } && !paywall.viewModel.stateFlow.value.isLoading })
            shadowOf(Looper.getMainLooper()).idle()
            // A failed purchase keeps the paywall open and stores no subscription.
            assertFalse(paywall.isFinishing)
            assertFalse(SmartManager.b)
            assertFalse(stored())
        }

        paywall.findViewById<View>(R.id.restoreButton).performClick()
        // Restore with nothing to find shows a toast and leaves the screen open.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == paywall.getString(R.string.restore_no_subscription) })
        assertFalse(paywall.isFinishing)
        assertFalse(stored())
    }

    @Test
    fun paidPurchaseIsStoredAndLeavesForTheMenu() {
        setPaid(true)
        val paywall = openPaywall()
        paywall.findViewById<View>(R.id.continueButton).performClick()
        // A successful purchase opens the menu, shows the completion toast, finishes the paywall
        // and stores the flag.
        assertEquals(MenuActivity::class.java.name, nextStarted(paywall).component!!.className)
        assertEquals(paywall.getString(R.string.purchase_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(paywall.isFinishing)
        assertTrue(SmartManager.b)
        assertTrue(waitUntil { stored() })
    }

    @Test
    fun closeGoesBackAndOnFirstLaunchOpensSplash() {
        val first = openPaywall(firstLaunch = true)
        first.findViewById<View>(R.id.closeButton).performClick()
        // A paywall opened on first launch closes into the splash screen with skipVersionCheck
        // set.
        val splash = nextStarted(first)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertTrue(splash.getBooleanExtra("skipVersionCheck", false))
        assertTrue(first.isFinishing)

        val later = openPaywall()
        // Opened later, Back only finishes it, starts nothing and logs PaywallClose.
        later.onBackPressedDispatcher.onBackPressed()
        assertTrue(later.isFinishing)
        assertNull(shadowOf(later).nextStartedActivity)
        assertTrue(events().any { it.startsWith("PaywallClose") })
    }

    @Test
    fun subscriptionStateIsStoredAndDecidesThePaywall() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        setPaid(true)
        // With a paid state, conditionallyShowPaywall stores true and starts nothing.
        manager.conditionallyShowPaywall(host, "Chat", false, "Chat")
        assertTrue(SmartManager.b)
        assertTrue(waitUntil { stored() })
        assertNull(shadowOf(host).nextStartedActivity)

        setPaid(false)
        // With the paid state removed, it stores false and starts the paywall.
        manager.conditionallyShowPaywall(host, "Chat", false, "Chat")
        assertFalse(SmartManager.b)
        assertTrue(waitUntil { !stored() })
        assertEquals(PaywallActivity::class.java.name, nextStarted(host).component!!.className)
    }

    @Test
    fun specialOfferCountsDownTwoMinutesThenOpensTheMenu() {
        val offer = launch(SpecialOfferActivity::class.java)
        val minutes = offer.findViewById<TextView>(R.id.minutesText)
        val seconds = offer.findViewById<TextView>(R.id.secondsText)
        // The countdown starts at 02:00, and the content group is shown.
        assertTrue(waitUntil { minutes.text.toString() == "02" && seconds.text.toString() == "00" })
        assertTrue(offer.findViewById<View>(R.id.contentGroup).isShown)

        // Close, buy and restore have empty listeners; Back is swallowed.
        for (button in listOf(R.id.closeButton, R.id.buyButton, R.id.restoreButton)) {
            offer.findViewById<View>(button).performClick()
        }
        // Back is swallowed, as noted above.
        offer.onBackPressedDispatcher.onBackPressed()
        assertFalse(offer.isFinishing)
        assertNull(shadowOf(offer).nextStartedActivity)

        // One second of looper time takes the timer from 02:00 to 01:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("01:59", "${minutes.text}:${seconds.text}")
        // 1 + 119 = 120 seconds, the full two minutes; at 00:00 the screen opens the menu and
        // finishes.
        repeat(119) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals("00:00", "${minutes.text}:${seconds.text}")
        assertEquals(MenuActivity::class.java.name, nextStarted(offer).component!!.className)
        assertTrue(offer.isFinishing)
    }

    @Test
    fun aPaywallWithNoProductsShowsTheErrorLayout() {
        val catalog = paywalls()
        // A single paywall that covers every version but has no products.
        paywalls(listOf(ApphudPaywall(mapOf("minVersion" to 1, "maxVersion" to 0), emptyList())))
        try {
            // Zero plans means the error layout is shown, the plan layout is hidden, continue is
            // disabled and NetworkError is logged.
            val paywall = openPaywall(plans = 0)
            assertTrue(paywall.findViewById<View>(R.id.errorLayout).isShown)
            assertFalse(paywall.findViewById<View>(R.id.planLayout).isShown)
            assertFalse(paywall.findViewById<View>(R.id.continueButton).isEnabled)
            assertTrue(events().any { it.startsWith("NetworkError") })
        } finally {
            paywalls(catalog)
        }
    }
}
