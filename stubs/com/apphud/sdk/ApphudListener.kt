// Stand-in for the Apphud billing SDK's listener: the callbacks the SDK makes once started.
package com.apphud.sdk

import com.android.billingclient.api.ProductDetails
import com.apphud.sdk.domain.ApphudPaywall

interface ApphudListener {
    fun userDidLoad()

    fun paywallsDidFullyLoad(paywalls: List<ApphudPaywall>)

    fun apphudDidChangeUserID(userId: String)

    fun apphudFetchProductDetails(details: List<ProductDetails>)
}
