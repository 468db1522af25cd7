package ocrsupport

/**
 * A product bought earlier; isPaid is the stored subscription flag.
 */
data class PaidPlan(val productId: String, val isPaid: Boolean)
