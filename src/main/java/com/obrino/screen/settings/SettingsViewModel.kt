/*
 * Keeps the settings screen state in one StateFlow. An init-time collector copies
 * subscriptionManager.isPremium into that state. restorePurchases sets a loading flag and gives
 * Apphud a RestoreResultHandler whose two callbacks write back a success string or an error
 * message. resetState clears both messages after the screen has shown them.
 */
package com.obrino.screen.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import d8.SettingsState
import app.subscription.RestoreResultHandler
import app.subscription.SubscriptionManager
import com.apphud.sdk.Apphud
import com.obrino.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(internal val subscriptionManager: SubscriptionManager) : ViewModel() {

    internal val _state = MutableStateFlow(SettingsState())
    val stateFlow = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs for the life of viewModelScope, so each later premium change reaches the state
            // without the screen asking.
            subscriptionManager.isPremium.collect { isPremium ->
                _state.update { it.copy(isPremium = isPremium) }
            }
        }
    }

    /**
     * Clears the restore messages once shown; isPremium is kept and keeps following
     * subscriptionManager.
     */
    fun resetState() {
        _state.update { it.copy(successMessage = "", errorMessage = "") }
    }

    /** Asks Apphud to restore; the outcome comes back as the success or error message. */
    fun restorePurchases() {
        // The context is captured before the call so the callback can resolve the success text
        // from resources.
        val context = subscriptionManager.context
        _state.update { it.copy(isLoading = true) }
        Apphud.restorePurchases(RestoreResultHandler({
            _state.update { it.copy(isLoading = false, successMessage = context.getString(R.string.restore_purchase_success)) }
        }, subscriptionManager, context, { message ->
            _state.update { it.copy(isLoading = false, errorMessage = message) }
        }))
    }

}
