/*
 * Holds the shared menu state: five MutableStateFlow holders, each exposed read-only through a
 * paired StateFlow, plus a list of selected item keys. Loading history goes to LoadHistoryAction,
 * which receives this view model and the key. Delete mode is toggled on the chat history state,
 * and leaving it also clears every selection.
 */
package com.obrino.screen.menu.viewModel

import androidx.lifecycle.ViewModel
import app.lorvario.LorvaRioState
import app.lorvario.MenuState
import app.chat.repository.ChatRepository
import app.menu.coroutines.LoadHistoryAction
import app.chathistory.repository.ChatHistoryRepository
import app.chathistory.state.ChatHistoryState
import app.home.state.HomeUiState
import app.subscription.SubscriptionManager
import app.template.state.TemplateState
import app.user.firstuse.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MenuSharedViewModel(
    val chatRepository: ChatRepository,
    val chatHistoryRepository: ChatHistoryRepository,
    val subscriptionManager: SubscriptionManager,
    userRepository: UserRepository
) : ViewModel() {

    val categoryState = MutableStateFlow(MenuState())
    val categories = categoryState.asStateFlow()

    val topicState = MutableStateFlow(HomeUiState())
    val topics = topicState.asStateFlow()

    val templateState = MutableStateFlow(TemplateState())
    val templates = templateState.asStateFlow()

    val uiState = MutableStateFlow(ChatHistoryState())
    val uiItems = uiState.asStateFlow()

    val ideaState = MutableStateFlow(LorvaRioState())
    val ideas = ideaState.asStateFlow()

    /**
     * A plain list kept outside the flows, cleared together with the isSelected flags when delete
     * mode ends.
     */
    val selectedItems = ArrayList<String>()

    suspend fun loadHistory(key: String) = LoadHistoryAction(this, key)()

    fun setChatHistoryModeDelete(isDeleteMode: Boolean) {
        uiState.update { state -> state.copy(isDeleteMode = isDeleteMode) }
        if(!isDeleteMode) {
            // Leaving delete mode clears the selection
            selectedItems.clear()
            // This second update rebuilds the chat list with every isSelected set to false, so the
            // rows agree with the emptied selectedItems; an empty chat list stays empty.
            uiState.update { state ->
                val chats = state.chats.toMutableList().also { items ->
                    for(i in items.indices) {
                        items[i] = items[i].copy(isSelected = false)
                    }
                }

                state.copy(chats = chats)
            }
        }
    }
}
