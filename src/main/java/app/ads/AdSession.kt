package app.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * The chat screen's rewarded ad: loaded on request and shown for a placement (the chat action the
 * reward is for). When the ad closes after granting its reward, onReward gets that placement.
 */
class AdSession(activity: Activity, private val onReward: (String) -> Unit) {
    val manager = Manager(activity)
    private var placement = ""
    private var showWhenLoaded = false
    private var rewarded = false

    val listener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            if (showWhenLoaded) showAd(placement)
        }

        override fun onAdDisplayed(ad: MaxAd) {}

        override fun onAdHidden(ad: MaxAd) {
            if (rewarded) {
                rewarded = false
                onReward(placement)
            }
        }

        override fun onAdClicked(ad: MaxAd) {}

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            showWhenLoaded = false
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            rewarded = true
        }
    }

    /** Shows the loaded ad; without one, loads it and shows it once loaded. */
    fun showAd(placement: String) {
        this.placement = placement
        if (manager.host == null) return
        manager.loader.addListener(listener)
        showWhenLoaded = manager.loader.loadedAdCount() <= 0
        if (showWhenLoaded) manager.loader.load() else manager.loader.ad.showAd()
    }

    class Manager(var host: Activity?) {
        val loader = Loader(MaxRewardedAd.getInstance("chat_rewarded", host))
    }

    class Loader(val ad: MaxRewardedAd) {
        fun addListener(listener: MaxRewardedAdListener) = ad.setListener(listener)

        fun load() = ad.loadAd()

        fun loadedAdCount(): Int = if (ad.isReady) 1 else 0
    }
}
