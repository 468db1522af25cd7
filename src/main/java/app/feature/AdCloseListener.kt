package app.feature

/**
 * A FeatureListener that is told of the closed ad as onAdDismissed.
 */
interface AdCloseListener : FeatureListener {
    fun onAdDismissed(adEvent: FeatureParams)

    override fun onFeatureResult(params: FeatureParams) = onAdDismissed(params)
}
