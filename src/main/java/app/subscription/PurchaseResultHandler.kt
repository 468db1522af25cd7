/*
 * Handles an Apphud purchase result: when Apphud reports an active subscription, it saves the
 * subscription flag, product and token in the background, tracks a success event with the paywall
 * parameters plus the subscription status, and calls onSuccess. Otherwise it calls onFailure with
 * an empty message.
 */
package app.subscription

import com.apphud.sdk.Apphud
import com.apphud.sdk.ApphudPurchaseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.subscription.repository.SetHasSubscriptionLambda
import app.subscription.repository.SetPurchaseTokenLambda
import app.subscription.repository.SetPurchasedProductLambda
import org.fentavik.SmartManager

class PurchaseResultHandler(
    private val manager: SubscriptionManager,
    private val onSuccess: () -> Unit,
    private val onFailure: (String) -> Unit
) : (ApphudPurchaseResult) -> Unit {

    override fun invoke(result: ApphudPurchaseResult) {
        val hasSubscription = Apphud.hasActiveSubscription()
        if (hasSubscription) {
            val purchaseToken = result.purchase?.purchaseToken
            // singleOrNull gives null when the purchase lists zero or several SKUs, so a product
            // is stored only for a single-SKU purchase.
            val productId = result.purchase?.skus?.singleOrNull()
            // No one awaits this scope, so onSuccess below can run before the writes finish; the
            // writes themselves run one after another on the IO dispatcher.
            CoroutineScope(Dispatchers.Default).launch {
                withContext(Dispatchers.IO) {
                    SetHasSubscriptionLambda(manager.subscriptionRepository, true)()
                }
                if (productId != null) {
                    withContext(Dispatchers.IO) {
                        SetPurchasedProductLambda(manager.subscriptionRepository, productId)()
                    }
                }
                if (purchaseToken != null) {
                    withContext(Dispatchers.IO) {
                        SetPurchaseTokenLambda(manager.subscriptionRepository, purchaseToken)()
                    }
                }
            }
            // A missing subscription or status is sent as an empty string, so the map becomes
            // {status=""}.
            val subscriptionStatusMap = mapOf("status" to (result.subscription?.status?.name ?: ""))

            val additionalPram = subscriptionStatusMap

            // The copy leaves manager.paywallParams unchanged, and the status entry replaces any
            // existing "status" key.
            val mergedPram = manager
                .paywallParams
                .toMutableMap()
                .apply { putAll(additionalPram) }

            manager.analytics.track("SubscribeSuccess",mergedPram)

            onSuccess()
            SmartManager.b = true
        } else {
            onFailure("")

            SmartManager.b = false
        }
    }
}
