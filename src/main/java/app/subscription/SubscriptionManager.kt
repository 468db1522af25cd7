/*
 * Connects the Apphud SDK to locally stored subscription state and to the paywall screen.
 * checkSubscription reads Apphud and writes the result to the repository. showPaywall counts
 * paywall displays, records tracking parameters in the shared paywallParams map and opens
 * PaywallActivity. Later purchase and offer events send that same map. Purchases are matched
 * against pendingItems by product id, and launchPurchase and collectSpecialOffer choose their plan
 * through TierListLoader.
 */
package app.subscription

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import analytics.EventTracker
import app.subscription.repository.SubscriptionRepository
import app.user.firstuse.UserRepository
import com.apphud.sdk.Apphud
import com.apphud.sdk.domain.ApphudProduct
import f8.OfferUiState
import f8.SpecialOffer
import ocrsupport.PaidPlan
import ocrsupport.SubscriptionInfo
import com.obrino.PaywallActivity
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.fentavik.SmartManager

class SubscriptionManager(
    val context: Context,
    internal val subscriptionRepository: SubscriptionRepository,
    internal val userRepository: UserRepository,
    internal val analytics: EventTracker
) {
    /**
     * purchase() searches this list by product_id, and an id that is not in it makes purchase call
     * onFailure with an empty message.
     */
    val pendingItems: MutableList<ApphudProduct> = mutableListOf()
    /**
     * Shared tracking context: showPaywall and launchPurchase merge keys into it, while purchase
     * and collectSpecialOffer send it with their events, so keys from an earlier paywall open stay
     * until they are overwritten.
     */
    val paywallParams: MutableMap<String, String?> = mutableMapOf()

    /** The stored subscription flag, updated whenever it is written. */
    val isPremium: Flow<Boolean> get() = subscriptionRepository.hasSubscriptionFlow()

    suspend fun maybeUpdateDisplayNo(displayNo: Int) {
        val lastDisplayTime = withContext(Dispatchers.IO) {
            subscriptionRepository.getUpdatedAt()
        }
        // Only store a new value when none was stored yet or the last one is older than seven days
        var shouldUpdateDisplayNo = true

        // A stored time of 0 means nothing was stored yet, so the age check is skipped and the
        // value is written.
        if (lastDisplayTime != 0L) {
            val startCalendar = Calendar.getInstance().apply {
                timeInMillis = lastDisplayTime
            }
            val dateNow = Calendar.getInstance()
            // Both times are cut to midnight so the difference counts calendar days. For example,
            // Monday 23:00 to Tuesday 01:00 eight days later is 7 days 2 hours elapsed, but the
            // midnights are 8 days apart, so an update happens.
            val startOfDayFirst = startOfDay(startCalendar)
            val startOfDaySecond = startOfDay(dateNow)
            val startTime = startOfDaySecond.timeInMillis
            val endTime = startOfDayFirst.timeInMillis

            val diffInDays = (startTime - endTime) / (1000 * 60 * 60 * 24)

            // A gap of exactly 7 days still counts as recent, so a new value is stored only from
            // day 8 on.
            val isWithinSevenDays = diffInDays <= 7
            if (isWithinSevenDays) {
                shouldUpdateDisplayNo = false
            }
        }

        if (shouldUpdateDisplayNo) {
            withContext(Dispatchers.IO) {
                subscriptionRepository.setCountryTierLevel(displayNo)
            }
            val timeNow = Calendar.getInstance().timeInMillis
            withContext(Dispatchers.IO) {
                subscriptionRepository.setCountryTierLevelUpdatedAt(
                    timeNow
                )
            }
        }
    }

    suspend fun fetchDisplayNo(): Int {
        return withContext(Dispatchers.IO) {
            subscriptionRepository.getCountryTierLevel()
        }
    }

    suspend fun fetchFlag(): Boolean {
        return withContext(Dispatchers.IO) {
            subscriptionRepository.hasSubscription()
        }
    }

    /**
     * Returns Apphud's answer at once, while the repository write runs on a detached IO coroutine.
     * fetchFlag and isPremium may therefore report the old value for a moment after this returns.
     * The same result is also copied into SmartManager.b.
     */
    fun checkSubscription(): Boolean {
        val hasActiveSub = Apphud.hasActiveSubscription()
        CoroutineScope(Dispatchers.IO).launch {
            val flag = hasActiveSub
            withContext(Dispatchers.IO) {
                subscriptionRepository.setHasSubscription(flag)
            }
        }
        SmartManager.b = hasActiveSub
        return hasActiveSub
    }

    fun showPaywall(activity: Activity, source: String?, firstLaunch: Boolean, feature: String) {
        // runBlocking holds the calling thread until the stored display number is read.
        val displayNo = runBlocking {
            withContext(Dispatchers.IO) {
                userRepository.getDisplayNo()
            }
        }
        val paywallParams = mapOf(
            "source" to source,
            "displayNo" to displayNo.toString(),
            "feature" to feature
        )
        // Merged into the shared map so that later purchase events carry the same source,
        // displayNo and feature.
        this.paywallParams.putAll(paywallParams)
        analytics.track("PaywallOpen", paywallParams)

        Log.d("Apphud-ObriNo", "Paywall show " + source + " no " + displayNo)
        // The stored count is incremented after tracking, so the tracked displayNo is the count
        // before this open.
        runBlocking {
            userRepository.setDisplayNo(displayNo + 1)
        }
        val intent = Intent(activity, PaywallActivity::class.java)
        intent.putExtra("firstLaunch", firstLaunch)

        activity.startActivity(intent)
    }

    /**
     * The source string is passed as the feature too.
     */
    fun showSubscription(activity: Activity, source: String) = showPaywall(activity, source, false, source)

    /** Shows the paywall only while Apphud reports no active subscription. */
    fun conditionallyShowPaywall(activity: Activity, source: String?, firstLaunch: Boolean, feature: String) {
        if (!checkSubscription()) {
            showPaywall(activity, source, firstLaunch, feature)
        }
    }

    /** Buys the product with this id from the loaded paywall; an unknown id fails at once. */
    fun purchase(activity: Activity, productId: String, offerToken: String?, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // "?: return onFailure(...)" calls the callback and then leaves purchase, without tracking
        // or calling Apphud.
        val product = pendingItems.firstOrNull { it.product_id == productId } ?: return onFailure("")
        analytics.track("SubscribeStart", paywallParams)
        // Reporting the outcome is left to PurchaseResultHandler, which receives this manager and
        // both callbacks.
        Apphud.purchase(activity, product, offerToken, block = PurchaseResultHandler(this, onSuccess, onFailure))
    }

    /** Buys the paywall's selected plan (else its first) without opening the paywall screen. */
    suspend fun launchPurchase(activity: Activity, source: String?, firstLaunch: Boolean, feature: String) {
        // displayNo is not refreshed here, so any value left by an earlier showPaywall stays in
        // the map.
        paywallParams.putAll(mapOf("source" to source, "feature" to feature))
        val items = TierListLoader(this).load()
        // Without any plan the call ends silently, and the no-op callbacks also hide the purchase
        // result from the caller.
        val plan = (items.firstOrNull { it.isSelected } ?: items.firstOrNull())?.plan ?: return
        purchase(activity, plan.sku, plan.offerId, {}, {})
    }

    /** The stored purchase, or null when nothing was bought. */
    suspend fun getSubscriptionInfo(): SubscriptionInfo? {
        val product = withContext(Dispatchers.IO) { subscriptionRepository.getPurchasedProduct() }
        // An empty stored product id means nothing was bought, and in that case fetchFlag is not
        // queried.
        return if (product.isEmpty()) null else SubscriptionInfo(PaidPlan(product, fetchFlag()))
    }

    /** Loads the offered plan (the paywall's selected one, else its first) and starts the timer. */
    suspend fun collectSpecialOffer(
        eventTracker: EventTracker,
        setOfferState: (OfferUiState) -> Unit,
        updateOfferState: ((OfferUiState) -> OfferUiState) -> Unit
    ) {
        setOfferState(OfferUiState(isLoading = true))
        eventTracker.track("SpecialOfferOpen", paywallParams)
        val items = TierListLoader(this).load()
        val plan = (items.firstOrNull { it.isSelected } ?: items.firstOrNull())?.plan
        // This also rewrites the stored flag, and an active subscription sets shouldClose.
        val alreadyActive = checkSubscription()
        updateOfferState {
            it.copy(
                isLoading = false,
                offer = plan?.let { p -> SpecialOffer(p) },
                count = plan?.discount ?: 0,
                shouldClose = alreadyActive,
                shouldStartTimer = true
            )
        }
    }

    companion object {
        /**
         * Works on a new Calendar so the argument is left unchanged, and midnight is taken in the
         * default time zone.
         */
        fun startOfDay(calendar: Calendar): Calendar {
            return Calendar.getInstance().apply {
                timeInMillis = calendar.timeInMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }
    }
}
