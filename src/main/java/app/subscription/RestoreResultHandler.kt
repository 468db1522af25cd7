/*
 * Handles an Apphud restore result: it logs the returned lists and error, then decides only by
 * Apphud.hasActiveSubscription. With an active subscription it saves the flag in the background
 * and calls onSuccess; otherwise it passes a localized message to onError.
 */
package app.subscription

import android.content.Context
import android.util.Log
import com.apphud.sdk.Apphud
import com.apphud.sdk.ApphudError
import com.apphud.sdk.domain.ApphudNonRenewingPurchase
import com.apphud.sdk.domain.ApphudSubscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.subscription.repository.SetHasSubscriptionLambda
import org.fentavik.SmartManager

class RestoreResultHandler(
    private var onSuccess: () -> Unit,
    private var manager:SubscriptionManager,
    private var context: Context,
    private var onError: (String) -> Unit
) : (List<ApphudSubscription>, List<ApphudNonRenewingPurchase>, ApphudError?) -> Unit {
    
    override fun invoke(
        subscriptions: List<ApphudSubscription>,
        purchases: List<ApphudNonRenewingPurchase>,
        error: ApphudError?
    ) {
        Log.d("Apphud-ObriNo", "subscription: $subscriptions, purchases: $purchases, error: $error")
        // The subscriptions, purchases and error passed in are only logged, so a restore error
        // with an active subscription still counts as success, and restored items without an
        // active subscription still count as failure.
        val hasSubscription = Apphud.hasActiveSubscription()
        if (hasSubscription) {
            Log.d("Apphud-ObriNo", "Has subscription")
            // has active subscription
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.IO) {
                    SetHasSubscriptionLambda(manager.subscriptionRepository, true)()
                }
            }
            // onSuccess runs without waiting for the launched write to finish.
            onSuccess()
            SmartManager.b = true
        } else {
            Log.d("Apphud-ObriNo", "Error Restore, No Subscription")
            // string resource: "has no subscription" label
            onError(context.getString(2131951932))
            SmartManager.b = false
        }
    }
}
