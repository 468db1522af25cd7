/*
 * Builds the list of purchasable plan items from Apphud paywalls. load walks the paywalls in order
 * and reads display options from each paywall's json map: the popular product, the selected
 * product, the discounted product and the version range. Only the first paywall whose range admits
 * the build and whose products all have Play product details becomes ItemHolder entries. For each
 * product it collects price, period, trial period and currency from the pricing phases, reports
 * the currency group and the currency to SubscriptionManager, and finally replaces the manager's
 * pendingItems with that paywall's products. Callers must be in a coroutine because load suspends
 * while switching to the IO dispatcher.
 */
package app.subscription

import android.util.Log
import com.apphud.sdk.Apphud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ItemHolder
import model.Plan
import util.CurrencyCodes

class TierListLoader(
    private val subscriptionManager: SubscriptionManager
) {
    suspend fun load(): List<ItemHolder> {
        // Set to true once the first eligible paywall is consumed, so later paywalls that also
        // pass the version check add no items and leave pendingItems untouched.
        var alreadyUsedPaywall = false

        return mutableListOf<ItemHolder>().apply {
            for (paywall in Apphud.paywalls()) {
                Log.d("Apphud-SampleApp", "PaywallJson: ${paywall.json}")

                // Read with as?, so a non-String value yields null and no plan is marked most
                // popular.
                val popularProduct =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty() &&
                        paywall.json!!.containsKey("popularProduct")
                    ) {
                        paywall.json!!["popularProduct"] as? String
                    } else null

                val selectedProduct =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty() &&
                        paywall.json!!.containsKey("selectedProduct")
                    ) {
                        paywall.json!!["selectedProduct"] as? String
                    } else null

                // Only the first element of customizations is consulted, and its product must be a
                // String; otherwise the result is null and no plan gets a discount.
                val customizationProduct =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty()
                    ) {
                        val customizations = paywall.json!!["customizations"]
                        if (customizations is List<*> && customizations.isNotEmpty()) {
                            val customizationFirst = customizations[0]
                            if (customizationFirst is Map<*, *>) {
                                @Suppress("UNCHECKED_CAST")
                                val first = customizationFirst as Map<String, Any>
                                if (first.containsKey("product") && first["product"] is String) {
                                    first["product"] as String
                                } else null
                            } else null
                        } else null
                    } else null

                // Stays 0 unless a customization product was found. A discount stored as anything
                // other than a Double is ignored, for example an integer 20 in the map, and 0.0 is
                // then passed to discountToInt.
                val customizationDiscountInt =
                    if (paywall.json != null &&
                        paywall.json?.isNotEmpty() == true &&
                        customizationProduct.isNullOrEmpty().not()
                    ) {
                        var customDiscount = 0.0

                        val customizations = paywall.json!!["customizations"]
                        if (customizations is List<*> && customizations.isNotEmpty()) {
                            val customizationFirst = customizations[0]
                            if (customizationFirst is Map<*, *>) {
                                @Suppress("UNCHECKED_CAST")
                                val first = customizationFirst as Map<String, Any>
                                if (first.containsKey("discount") && first["discount"] is Double) {
                                    customDiscount = first["discount"] as Double
                                } else Unit
                            }
                        } else Unit

                        CurrencyCodes.discountToInt(customDiscount)
                    } else 0

                // Both bounds are read only when both keys exist; a missing or non-Int value
                // becomes 0.
                val minVersion =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty() &&
                        paywall.json!!.containsKey("minVersion") &&
                        paywall.json!!.containsKey("maxVersion")
                    ) {
                        paywall.json!!["minVersion"] as? Int ?: 0
                    } else 0

                val maxVersion =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty() &&
                        paywall.json!!.containsKey("minVersion") &&
                        paywall.json!!.containsKey("maxVersion")
                    ) {
                        paywall.json!!["maxVersion"] as? Int ?: 0
                    } else 0

                // A paywall is used only when it declares a version range that contains this build
                val isActiveMinMax =
                    if (paywall.json != null &&
                        paywall.json!!.isNotEmpty() &&
                        paywall.json!!.containsKey("minVersion") &&
                        paywall.json!!.containsKey("maxVersion")
                    ) {
                        val versionCode = 48
                        // For example, minVersion 40 with maxVersion 0 gives true, because 48 >=
                        // 40 and a maxVersion of 0 means no upper bound. minVersion 50 gives
                        // false, and so does maxVersion 45.
                        versionCode >= minVersion && (maxVersion == 0 || versionCode <= maxVersion)
                    } else false

                if (isActiveMinMax) {
                    if (!alreadyUsedPaywall) {
                        val products = paywall.products
                        // A paywall with any product lacking details is skipped as a whole rather
                        // than partly listed, and a later eligible paywall can still be used.
                        if (!products.isNullOrEmpty() && products.all { it.productDetails != null }) {
                            products.forEach { product ->
                                var offerId: String? = null

                                var tempTrialPeriod: String? = null
                                var tempPeriod = ""
                                var tempPrice = ""
                                var tempCurrencyCode = ""

                                // Only offers whose a equals the product's name are read. When
                                // several offers match, the later offers' phases overwrite the
                                // price, period and trial values, while offerId keeps the c of the
                                // first offer.
                                product.productDetails
                                    ?.subscriptionOfferDetails
                                    ?.filter { offer ->
                                        offer.a == product.name
                                    }
                                    ?.let { offers ->
                                        offers.forEach { offer ->
                                            val phases = offer.pricingPhases.pricingPhaseList
                                            phases.forEach { phase ->
                                                val priceMicros = phase.priceAmountMicros
                                                val currencyCode = phase.priceCurrencyCode
                                                val billingPeriod = phase.billingPeriod

                                                // A zero-priced phase counts as the trial and
                                                // supplies trialPeriod; a paid phase supplies price
                                                // and period. For example, phases [free P1W, paid
                                                // P1M] give trialPeriod P1W and period P1M, with
                                                // price taken from the P1M phase's formattedPrice.
                                                if (priceMicros == 0L) {
                                                    tempTrialPeriod = billingPeriod
                                                    tempCurrencyCode = currencyCode
                                                } else {
                                                    tempPrice = phase.formattedPrice
                                                    tempPeriod = billingPeriod
                                                    tempCurrencyCode = currencyCode
                                                }
                                            }

                                            if (offerId == null) {
                                                offerId = offer.c
                                            }
                                        }

                                        // Skipped when no phase supplied a currency. This uses the
                                        // same group mapping as SubscriptionListener, but it runs
                                        // once per product, using the currency of the last phase
                                        // read.
                                        withContext(Dispatchers.IO) {
                                            if (tempCurrencyCode.isNotEmpty()) {
                                                val countryNo =
                                                    when {
                                                        tempCurrencyCode in CurrencyCodes.firstGroupCurrencies -> 1
                                                        tempCurrencyCode in CurrencyCodes.secondGroupCurrencies -> 2
                                                        tempCurrencyCode in CurrencyCodes.thirdGroupCurrencies -> 3
                                                        else -> 0
                                                    }
                                                subscriptionManager.maybeUpdateDisplayNo(countryNo)
                                                subscriptionManager.subscriptionRepository.setCurrency(tempCurrencyCode)
                                            }
                                        }

                                        // The item is added inside let, so a product whose
                                        // subscriptionOfferDetails is null gets no entry, although
                                        // it still goes into pendingItems below.
                                        add(
                                            element =
                                                ItemHolder(
                                                    plan =
                                                        Plan(
                                                            name = product.name.orEmpty(),
                                                            sku = product.product_id,
                                                            offerId = offerId.orEmpty(),
                                                            currencyCode = tempCurrencyCode,
                                                            price = tempPrice,
                                                            period = tempPeriod,
                                                            trialPeriod = tempTrialPeriod,
                                                            isMostPopular =
                                                                product.name == popularProduct,
                                                            discount =
                                                                when (product.name) {
                                                                    // Only the product named by the first customization
                                                                    // receives the discount. If both names are null they
                                                                    // match, but customizationDiscountInt is then 0, so
                                                                    // the result is still 0.
                                                                    customizationProduct -> {
                                                                        customizationDiscountInt
                                                                    }

                                                                    else -> {
                                                                        0
                                                                    }
                                                                }
                                                        ),
                                                    isSelected = product.name == selectedProduct
                                                )
                                        )
                                    }
                            }

                            // Runs only for the first paywall that passes both checks;
                            // pendingItems receives that paywall's full product list, including
                            // products that produced no item.
                            alreadyUsedPaywall = true
                            subscriptionManager.pendingItems.clear()
                            subscriptionManager.pendingItems.addAll(products)
                        } else Unit
                    } else Unit
                } else Unit
            }
        }
    }
}
