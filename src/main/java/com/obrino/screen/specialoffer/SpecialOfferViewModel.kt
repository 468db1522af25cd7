/*
 * Keeps the special-offer screen's state in a StateFlow that the subscription manager fills. On
 * creation the view model starts one coroutine that passes collectSpecialOffer the event tracker
 * and two callbacks: one replaces the whole state, and the other applies an update function to it.
 * The screen reads uiState and calls clearTimerRequests once it has acted on the timer flags.
 */
package com.obrino.screen.specialoffer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.subscription.SubscriptionManager
import f8.OfferUiState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import analytics.EventTracker

@HiltViewModel
class SpecialOfferViewModel @Inject constructor(
    private val subscriptionManager: SubscriptionManager,
    private val eventTracker: EventTracker
) : ViewModel() {
    val _uiState = MutableStateFlow(OfferUiState())
    val uiState: StateFlow<OfferUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // This is launched in viewModelScope, so any work this call suspends on is cancelled
            // when the view model is cleared.
            subscriptionManager.collectSpecialOffer(
                eventTracker = eventTracker,
                setOfferState = {
                    _uiState.value = it
                },
                updateOfferState = {
                    _uiState.update(it)
                }
            )
        }
    }

    fun clearTimerRequests() {
        // Clears only the timer requests once handled. Every other field of the current state
        // is kept.
        _uiState.update {
            it.copy(isTimerStopped = null, shouldStartTimer = null)
        }
    }
}
