/*
 * Holds the chat history screen state in a MutableStateFlow exposed read-only as state, alongside
 * a plain list of selected chat ids. Leaving selection mode empties that list and unchecks every
 * chat in the state.
 */
package com.obrino.screen.chathistory

import androidx.lifecycle.ViewModel
import app.chathistory.repository.ChatHistoryRepository
import app.chathistory.state.ChatHistoryState
import app.subscription.SubscriptionManager
import app.user.firstuse.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChatHistoryViewModel(
    val repository: ChatHistoryRepository,
    val subscriptionManager: SubscriptionManager,
    userRepository: UserRepository
): ViewModel() {

    val uiState = MutableStateFlow(ChatHistoryState())
    val state = uiState.asStateFlow()

    /**
     * Kept outside the state flow, so adding or removing ids here emits nothing to collectors of
     * state.
     */
    val selectedChatIds = arrayListOf<String>()

    fun setLoading(isLoading: Boolean) = uiState.update { it.copy(isLoading = isLoading) }

    fun setSelectionMode(enable: Boolean) {
        uiState.update {
            it.copy(isDeleteMode = enable)
        }
        if(!enable) {
            selectedChatIds.clear()
            uiState.update {
                // Copies the list before setting items so the previous state's list is left
                // untouched and the update emits a new list value.
                it.copy(chats = ArrayList(it.chats).apply {
                    forEachIndexed { index, it ->
                        set(index, it.copy(isSelected = false))
                    }
                })
            }
        }
    }

}
