package com.obrino.screen.home

import androidx.lifecycle.ViewModel
import app.chat.repository.ChatRepository
import app.subscription.SubscriptionManager
import app.user.firstuse.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.home.state.HomeUiState
import app.menu.model.ItemModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import model.Topic

@HiltViewModel
class HomeViewModel @Inject constructor(
    val chatRepository: ChatRepository,
    private val subscriptionManager: SubscriptionManager,
    userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts from a default HomeUiState. The mutable flow is public, so outside code can change it
     * too.
     */
    val _state = MutableStateFlow(HomeUiState())
    val state = _state.asStateFlow()

    /**
     * Lists the topics as chips, hiding the "old" ones, with the first one selected.
     */
    fun loadInitialState() {
        val items = chatRepository.topics
            .filterNot { it.id.startsWith("old", ignoreCase = true) }
            .mapIndexed { index, topic -> ItemModel(topic = topic, isSelected = index == 0) }
        _state.update { it.copy(items = items, selectedTopic = items.firstOrNull()?.topic) }
        refreshState()
    }

    /**
     * The subscription button shows only while there is no subscription.
     */
    fun refreshState() {
        val subscribed = subscriptionManager.checkSubscription()
        _state.update { it.copy(showSubscriptionButton = !subscribed) }
    }

    /**
     * Selects the topic's chip; the template list follows the selected topic.
     */
    fun categoryActivate(topic: Topic) {
        _state.update { state ->
            state.copy(
                items = state.items.map { it.copy(isSelected = it.topic.id == topic.id) },
                selectedTopic = topic
            )
        }
    }

}
