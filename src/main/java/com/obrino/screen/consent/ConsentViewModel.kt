/*
 * Holds the consent screen's state in a flow that starts as ConsentState(null). On creation it
 * runs FetchVersionCoroutine with this view model inside viewModelScope, so that work is cancelled
 * when the view model is cleared.
 */
package com.obrino.screen.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.consent.ConsentState
import app.consent.FetchVersionCoroutine
import app.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import analytics.EventTracker

@HiltViewModel
class ConsentViewModel @Inject constructor(
    internal val appRepository: AppRepository,
    internal val eventTracker: EventTracker

) : ViewModel() {
    /**
     * The mutable flow is public, so code given this view model can write to it; observers should
     * read state instead.
     */
    val _state = MutableStateFlow(ConsentState(null))
    val state: StateFlow<ConsentState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            FetchVersionCoroutine(this@ConsentViewModel)()
        }
    }
}
