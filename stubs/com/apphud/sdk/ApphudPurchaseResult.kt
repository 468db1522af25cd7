// Stand-in for the Apphud billing SDK's purchase result: the subscription and store purchase it
// made, or the error that stopped it.
package com.apphud.sdk

import com.android.billingclient.api.Purchase
import com.apphud.sdk.domain.ApphudSubscription

class ApphudPurchaseResult(
    val subscription: ApphudSubscription?,
    val purchase: Purchase?,
    val error: ApphudError?
)
