package com.obrino.screen.home

import androidx.lifecycle.ViewModel
import app.chat.repository.ChatRepository
import app.subscription.SubscriptionManager
import app.user.firstuse.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import home.HomeUiState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor(
    val chatRepository: ChatRepository,
    private val subscriptionManager: SubscriptionManager,
    userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts from a default HomeUiState. Nothing in this class updates it, and the mutable flow is
     * public, so only outside code can change it.
     */
    val _state = MutableStateFlow(HomeUiState())
    val state = _state.asStateFlow()

}
