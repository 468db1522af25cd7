// Stand-in data for the Apphud billing SDK: the paywall and products it serves, held here as plain
// data (a weekly plan with a free trial and an annual plan).
package com.apphud.sdk

import com.android.billingclient.api.ProductDetails
import com.apphud.sdk.domain.ApphudPaywall
import com.apphud.sdk.domain.ApphudProduct

internal object ApphudCatalog {
    private val weekly = ApphudProduct(
        product_id = "premium_weekly",
        name = "weekly",
        productDetails = ProductDetails(
            listOf(
                ProductDetails.SubscriptionOfferDetails(
                    "weekly",
                    "weekly-trial",
                    ProductDetails.PricingPhases(
                        listOf(
                            ProductDetails.PricingPhase(0L, "USD", "P3D", "Free"),
                            ProductDetails.PricingPhase(4_990_000L, "USD", "P1W", "$4.99")
                        )
                    )
                )
            )
        )
    )

    private val annual = ApphudProduct(
        product_id = "premium_annual",
        name = "annual",
        productDetails = ProductDetails(
            listOf(
                ProductDetails.SubscriptionOfferDetails(
                    "annual",
                    null,
                    ProductDetails.PricingPhases(
                        listOf(ProductDetails.PricingPhase(39_990_000L, "USD", "P1Y", "$39.99"))
                    )
                )
            )
        )
    )

    /**
     * Fixed in code, unlike Apphud, which loads paywalls and their products from its servers and
     * Google Play; the selected weekly plan opens with a free P3D phase.
     */
    val paywalls: List<ApphudPaywall> = listOf(
        ApphudPaywall(
            json = mapOf(
                "minVersion" to 1,
                "maxVersion" to 0,
                "popularProduct" to "annual",
                "selectedProduct" to "weekly"
            ),
            products = listOf(weekly, annual)
        )
    )
}
