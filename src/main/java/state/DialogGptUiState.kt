package state

/**
 * State of the GPT-4 upsell: loading until the offer is read, done once a purchase succeeded, and
 * the offer (null when the billing service serves no plan).
 */
data class DialogGptUiState(
    val isLoading: Boolean = true,
    val isDone: Boolean = false,
    val subscription: DialogGptSubscription? = null,
)

/**
 * The offered plan and whether a subscription is already held.
 */
data class DialogGptSubscription(val product: DialogGptProduct, val info: DialogGptSubscriptionInfo)

/**
 * A store product of the paywall: its id, the token of its offer, its trial period (null when it
 * has no free phase) and whether any offer of it has a price.
 */
data class DialogGptProduct(
    val productId: String,
    val offerToken: String,
    val trialPeriod: String?,
    val hasOffer: Boolean,
) {
    fun hasTrial(): Boolean = trialPeriod != null

    /** The offer bought by default, or null when the product has none. */
    fun defaultOffer(): DialogGptOffer? = if (hasOffer) DialogGptOffer(offerToken) else null
}

data class DialogGptOffer(val token: String)

data class DialogGptSubscriptionInfo(val isActive: Boolean)
