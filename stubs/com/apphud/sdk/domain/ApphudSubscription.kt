// Stand-in for the Apphud billing SDK's subscription: its status and when it ends. Active while
// the status grants access and the end lies ahead.
package com.apphud.sdk.domain

data class ApphudSubscription(
    val status: ApphudSubscriptionStatus,
    val expiresAt: Long
) {
    internal fun isActive(): Boolean =
        (status == ApphudSubscriptionStatus.TRIAL ||
            status == ApphudSubscriptionStatus.REGULAR ||
            status == ApphudSubscriptionStatus.GRACE) &&
            expiresAt > System.currentTimeMillis()
}
