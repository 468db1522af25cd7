package analytics

import android.content.Context
import app.subscription.SubscriptionManager

/**
 * The app's one event tracker: every event goes to the analytics service with its parameters as
 * text.
 */
class EventTracker(private val context: Context) {

    fun track(name: String, params: Map<String, Any?>) {
        Analytics.logEvent(context, name, *params.flatMap { listOf(it.key, it.value?.toString()) }.toTypedArray())
    }

    fun logFeatureOpen(params: Map<String, Any?>) = track("Feature_Open", params)

    fun trackAppEvent(name: String, isInterstitialAds: Boolean, subscriptionManager: SubscriptionManager) =
        track(name, mapOf("interstitial_ads" to isInterstitialAds))

    fun logForceUpdateOpen(isUpdateRequired: Boolean) =
        track("ForceUpdate_Open", mapOf("required" to isUpdateRequired))

    companion object {
        const val APP_CHAT_HOME_SUBMITTED = "App_Chat_Home_Submitted"
    }
}
