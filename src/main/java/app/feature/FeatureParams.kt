package app.feature

/**
 * What the ad flow hands back once it is over: the feature (placement) it was started for.
 */
data class FeatureParams(val feature: String)
