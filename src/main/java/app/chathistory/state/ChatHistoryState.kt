/*
 * Read-only snapshot of the chat-history screen, held in viewModel.uiState and replaced through
 * copy() on each change.
 */
package app.chathistory.state

import app.chathistory.ChatHistoryGrouped

data class ChatHistoryState(
    val isLoading: Boolean = false,
    val chats: List<ChatHistoryGrouped> = emptyList(),
    val isDeleteMode: Boolean = false,
    val deletedChatsCount: Int = 0,
    val showSubscription: Boolean = false,
    val currentCharacterName: String = ""
)
