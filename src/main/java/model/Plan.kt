package model

/**
 * One subscription plan of the paywall, built by TierListLoader from an Apphud product. Periods
 * are ISO-8601 durations such as "P1W" or "P1Y"; trialPeriod is the period of a zero-price phase,
 * or null when the product has none.
 */
data class Plan(
    val name: String,
    val sku: String,
    val offerId: String,
    val currencyCode: String,
    val price: String,
    val period: String,
    val trialPeriod: String?,
    val isMostPopular: Boolean,
    val discount: Int
) {
    /** The plan as a priced offer, or null when no paid phase gave it a price. */
    fun defaultPrice(): Plan? = takeIf { price.isNotEmpty() }
}
