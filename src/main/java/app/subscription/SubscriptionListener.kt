/*
 * Reacts to Apphud SDK callbacks; most of them only log, while the product-details callback sorts
 * each pricing phase's currency into group 1, 2 or 3 (0 if the currency is in no group) and passes
 * the group and the currency to the shared SubscriptionManager. That work runs in a newly launched
 * IO coroutine, so the callback returns without waiting for it.
 */
package app.subscription

import android.util.Log
import com.android.billingclient.api.ProductDetails
import com.apphud.sdk.ApphudListener
import com.apphud.sdk.domain.ApphudPaywall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.CurrencyCodes

class SubscriptionListener(
    private val manager: SubscriptionManager
) : ApphudListener {

    override fun userDidLoad() {
        Log.d("Apphud-SampleApp", "userDidLoad")
    }

    override fun paywallsDidFullyLoad(paywalls: List<ApphudPaywall>) {
        Log.d("Apphud-SampleApp", "Paywall did fully load")
    }

    override fun apphudDidChangeUserID(userId: String) {
        Log.d("Apphud-SampleApp", "apphudDidChangeUserID: $userId")
    }

    override fun apphudFetchProductDetails(details: List<ProductDetails>) {
        Log.d("Apphud-SampleApp", "apphudFetchProductDetails: $details")

        CoroutineScope(Dispatchers.IO).launch {
            // Overwritten on every phase, so after the loops setCurrency receives the last visited
            // phase's currency, or this initial value when no product has subscription offers.
            var currencyCode = ""

            for (skuDetail in details) {
                skuDetail.subscriptionOfferDetails?.let { offers ->
                    for (offer in offers) {
                        for (pricePhase in offer.pricingPhases.pricingPhaseList) {
                            currencyCode = pricePhase.priceCurrencyCode

                            // The lists are checked in order, so a code present in several lists
                            // gets the lowest group number; for example, a code only in the second
                            // list gives 2, and an unlisted code gives 0.
                            val countryNo =
                                when {
                                    currencyCode in CurrencyCodes.firstGroupCurrencies -> 1
                                    currencyCode in CurrencyCodes.secondGroupCurrencies -> 2
                                    currencyCode in CurrencyCodes.thirdGroupCurrencies -> 3
                                    else -> 0
                                }
                            // Called once per pricing phase rather than once per product, each
                            // time with that phase's group number.
                            manager.maybeUpdateDisplayNo(countryNo)
                        }
                    }
                }
            }

            manager.subscriptionRepository.setCurrency(currencyCode)
        }
    }
}
