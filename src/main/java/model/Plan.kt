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
    val formattedPrice: String get() = price
    val billingPeriod: String get() = period
    val freeTrialPeriod: String? get() = trialPeriod
    val isPopular: Boolean get() = isMostPopular
    val discountPercent: Int get() = discount

    /** The Apphud product name the plan was built from. */
    val productId: String get() = name
    val offerToken: String get() = offerId

    /** The plan as a priced offer, or null when no paid phase gave it a price. */
    fun defaultPrice(): Plan? = takeIf { price.isNotEmpty() }
}
