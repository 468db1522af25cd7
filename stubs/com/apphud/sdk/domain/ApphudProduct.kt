// Stand-in for the Apphud billing SDK's product: a store product id, the name a paywall gives it
// and its billing details.
package com.apphud.sdk.domain

import com.android.billingclient.api.ProductDetails

data class ApphudProduct(
    val product_id: String,
    val name: String?,
    val productDetails: ProductDetails?
)
