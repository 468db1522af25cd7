// Stand-in for the Apphud billing SDK's paywall: its JSON settings and the products it offers.
package com.apphud.sdk.domain

data class ApphudPaywall(
    val json: Map<String, Any>?,
    val products: List<ApphudProduct>?
)
