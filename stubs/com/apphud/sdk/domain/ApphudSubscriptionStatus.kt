// Stand-in for the Apphud billing SDK's subscription status.
package com.apphud.sdk.domain

enum class ApphudSubscriptionStatus {
    TRIAL,
    REGULAR,
    GRACE,
    EXPIRED,
    REFUNDED
}
