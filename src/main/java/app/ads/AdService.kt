package app.ads

import android.app.Activity
import app.feature.FeatureListener
import app.feature.FeatureParams
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.obrino.R

/**
 * Shows an interstitial before a feature opens. The listener is told once the ad has closed, or
 * at once when no ad is ready, and then opens the feature. With isConsentAccepted an ad is loaded
 * right away; otherwise the first one loads on loadAd().
 */
class AdService(activity: Activity?, isConsentAccepted: Boolean, listener: FeatureListener?) {

    val loader = Loader(activity, listener)

    init {
        if (isConsentAccepted) loadAd()
    }

    /** Loads the next interstitial unless one is loaded already. */
    fun loadAd() {
        loader.load()
    }

    /**
     * Shows the loaded interstitial for placement; the listener gets the placement when it
     * closes. Without a loaded ad the listener gets it at once.
     */
    fun showAd(placement: String) {
        if (!loader.show(placement)) {
            loader.listener?.onFeatureResult(FeatureParams(placement))
        }
    }

    class Loader(activity: Activity?, var listener: FeatureListener?) : MaxAdListener {
        private val interstitial: MaxInterstitialAd? = activity?.let {
            MaxInterstitialAd(it.getString(R.string.interstitial_ad_unit_id), it).also { ad -> ad.setListener(this) }
        }
        private var placement: String? = null

        fun load() {
            val ad = interstitial ?: return
            if (!ad.isReady) ad.loadAd()
        }

        fun show(placement: String): Boolean {
            val ad = interstitial ?: return false
            if (!ad.isReady) return false
            this.placement = placement
            ad.showAd()
            return true
        }

        private fun finish() {
            val done = placement ?: return
            placement = null
            listener?.onFeatureResult(FeatureParams(done))
        }

        override fun onAdLoaded(ad: MaxAd) {}

        override fun onAdDisplayed(ad: MaxAd) {}

        override fun onAdHidden(ad: MaxAd) = finish()

        override fun onAdClicked(ad: MaxAd) {}

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = finish()
    }
}
