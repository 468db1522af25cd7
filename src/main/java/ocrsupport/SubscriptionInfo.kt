package ocrsupport

/**
 * The product bought earlier and whether its subscription is still held.
 */
data class SubscriptionInfo(val plan: PaidPlan)
