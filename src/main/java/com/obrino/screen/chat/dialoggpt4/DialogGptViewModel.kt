package com.obrino.screen.chat.dialoggpt4

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import billing.SubscriptionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import state.DialogGptUiState

@HiltViewModel
class DialogGptViewModel @Inject constructor(
    private val subscriptionManager: SubscriptionManager
) : ViewModel() {

    private val uiState = MutableStateFlow(DialogGptUiState())
    val stateFlow = uiState.asStateFlow()

    fun requestSubscription(activity: FragmentActivity) {
        // Without subscription data or a default offer the call does nothing, and isLoading stays
        // unchanged.
        val data = uiState.value.subscription ?: return
        val offer = data.product.defaultOffer() ?: return

        uiState.update { it.copy(isLoading = true) }

        // One callback marks the purchase done; the other clears isLoading so the fragment shows
        // the text again.
        subscriptionManager.purchase(activity, data.product.productId, offer.token, {
            uiState.update { it.copy(isDone = true) }
        }, {
            uiState.update { it.copy(isLoading = false) }
        })
    }
}
