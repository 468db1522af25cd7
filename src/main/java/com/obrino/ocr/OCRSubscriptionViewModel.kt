/*
 * Holds the subscription dialog's UI state in a StateFlow and fills it from SubscriptionManager:
 * loadSubscription fetches the info in viewModelScope, then stores it and clears loading in one
 * update.
 */
package com.obrino.ocr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ocrsupport.SubscriptionUiState
import app.subscription.SubscriptionManager

@HiltViewModel
class OCRSubscriptionViewModel @Inject constructor(
    private val subscriptionManager: SubscriptionManager
) : ViewModel() {

    /**
     * Public so the dialog can clear a shown message; collectors use the read-only state.
     */
    val mutableState = MutableStateFlow(SubscriptionUiState())
    val state = mutableState.asStateFlow()

    fun loadSubscription() {
        viewModelScope.launch {
            val info = subscriptionManager.getSubscriptionInfo()
            mutableState.update { it.copy(info = info, loading = false) }
        }
    }
}
