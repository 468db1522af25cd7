package com.obrino.screen.chat.dialoggpt4

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.subscription.SubscriptionManager
import app.subscription.TierListLoader
import com.obrino.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import state.DialogGptProduct
import state.DialogGptSubscription
import state.DialogGptSubscriptionInfo
import state.DialogGptUiState

@HiltViewModel
class DialogGptViewModel @Inject constructor(
    private val subscriptionManager: SubscriptionManager
) : ViewModel() {

    private val uiState = MutableStateFlow(DialogGptUiState())
    val stateFlow = uiState.asStateFlow()

    /**
     * Reads the offer from the billing service's paywall (its selected plan, else its first) and
     * whether a subscription is held; no plan leaves the subscription null.
     */
    suspend fun fetchSubscription() {
        val items = TierListLoader(subscriptionManager).load()
        val plan = (items.firstOrNull { it.isSelected } ?: items.firstOrNull())?.plan
        val isActive = subscriptionManager.fetchFlag()
        uiState.update {
            it.copy(isLoading = false, subscription = plan?.let { p ->
                DialogGptSubscription(
                    DialogGptProduct(p.sku, p.offerId, p.trialPeriod, p.price.isNotEmpty()),
                    DialogGptSubscriptionInfo(isActive)
                )
            })
        }
    }

    fun requestSubscription(activity: FragmentActivity) {
        // Without subscription data or a default offer the call does nothing, and isLoading stays
        // unchanged.
        val data = uiState.value.subscription ?: return
        val offer = data.product.defaultOffer() ?: return

        uiState.update { it.copy(isLoading = true) }

        // Both callbacks clear isLoading: success also marks the purchase done, so the fragment
        // confirms it; failure tells the user and lets the fragment show the text again.
        subscriptionManager.purchase(activity, data.product.productId, offer.token, {
            uiState.update { it.copy(isLoading = false, isDone = true) }
        }, {
            uiState.update { it.copy(isLoading = false) }
            Toast.makeText(activity, R.string.gpt4_purchase_failed, Toast.LENGTH_SHORT).show()
        })
    }
}
