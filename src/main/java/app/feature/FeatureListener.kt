package app.feature

/**
 * Told when the ad shown before a feature has closed (or none could be shown): the feature may
 * open now.
 */
interface FeatureListener {
    fun onFeatureResult(params: FeatureParams)
}
