package com.obrino.screen.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import d8.SettingsState
import e6.SubscriptionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(private val subscriptionManager: SubscriptionManager) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())
    val stateFlow = _state.asStateFlow()

    /**
     * Runs for the ViewModel's whole lifetime; each emission replaces only isPremium and leaves
     * the other state fields as they are.
     */
    init {
        viewModelScope.launch {
            subscriptionManager.isPremium.collect { isPremium ->
                _state.update { it.copy(isPremium = isPremium) }
            }
        }
    }

    /**
     * Clears email and displayName; isPremium is kept and keeps following subscriptionManager.
     */
    fun resetState() {
        _state.update { it.copy(email = "", displayName = "") }
    }

}
