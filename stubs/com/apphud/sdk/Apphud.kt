// Stand-in for the Apphud billing SDK: answers unpaid. It serves the paywalls of ApphudCatalog,
// holds no active subscription, fails every purchase with an ApphudError and restores nothing
// beyond the subscriptions it holds. The user id is generated once and kept in SharedPreferences.
package com.apphud.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.apphud.sdk.domain.ApphudNonRenewingPurchase
import com.apphud.sdk.domain.ApphudPaywall
import com.apphud.sdk.domain.ApphudProduct
import com.apphud.sdk.domain.ApphudSubscription
import java.util.UUID

object Apphud {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: ApphudListener? = null
    private var userId: String = ""
    private var paywalls: List<ApphudPaywall> = emptyList()
    private var subscriptions: List<ApphudSubscription> = emptyList()

    fun setListener(listener: ApphudListener) {
        this.listener = listener
    }

    fun start(context: Context, apiKey: String) {
        val prefs = context.getSharedPreferences("apphud_stand_in", Context.MODE_PRIVATE)
        userId = prefs.getString("user_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("user_id", it).apply() }
        // The user, product details and paywalls "load" after start returns, as from a server.
        mainHandler.post {
            paywalls = ApphudCatalog.paywalls
            listener?.userDidLoad()
            listener?.apphudFetchProductDetails(
                paywalls.flatMap { it.products.orEmpty() }.mapNotNull { it.productDetails }
            )
            listener?.paywallsDidFullyLoad(paywalls)
        }
    }

    fun collectDeviceIdentifiers() {
    }

    fun userId(): String = userId

    fun paywalls(): List<ApphudPaywall> = paywalls

    fun hasActiveSubscription(): Boolean = subscriptions.any { it.isActive() }

    fun purchase(
        activity: Activity,
        product: ApphudProduct,
        offerIdToken: String?,
        block: (ApphudPurchaseResult) -> Unit
    ) {
        val error = ApphudError("Purchase of ${product.product_id} failed: no store available")
        mainHandler.post { block(ApphudPurchaseResult(null, null, error)) }
    }

    fun restorePurchases(
        callback: (List<ApphudSubscription>, List<ApphudNonRenewingPurchase>, ApphudError?) -> Unit
    ) {
        val restored = subscriptions
        mainHandler.post { callback(restored, emptyList(), null) }
    }
}
