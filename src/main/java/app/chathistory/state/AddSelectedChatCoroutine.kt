package app.chathistory.state

import app.chathistory.ChatHistoryGrouped
import com.obrino.screen.chathistory.ChatHistoryViewModel

class AddSelectedChatCoroutine(
    private val viewModel: ChatHistoryViewModel,
    private val selected: Boolean,
    private val chatId: String,
) {
    /**
     * Marks one chat as selected or unselected in the UI state, then mirrors the change into
     * viewModel.selectedChatIds.
     */
    suspend operator fun invoke() {
        // Используем retry механизм для обеспечения атомарности
        var success = false
        while (!success) {
            val currentState = viewModel.uiState.value
            // Assigning by index keeps the size unchanged, so replacing items inside
            // forEachIndexed does not disturb the iteration.
            val updatedChats = currentState.chats.toMutableList().apply {
                forEachIndexed { i, chat ->
                    if (chat.chatRoomId == chatId) {
                        this[i] = ChatHistoryGrouped(
                            chatRoomId = chat.chatRoomId,
                            isSelected = selected,
                            topicId = chat.topicId,
                            title = chat.title,
                            lastMessage = chat.lastMessage,
                            updatedAt = chat.updatedAt,
                            firstMessage = chat.firstMessage
                        )
                    }
                }
            }

            // Создаем новое состояние, используя copy для всех полей
            val newState = currentState.copy(chats = updatedChats)

            // Пытаемся атомарно обновить состояние
            success = viewModel.uiState.compareAndSet(currentState, newState)
        }

        // Обновляем selected список после успешного обновления UI
        if (selected) {
            // Runs even when no chat matched chatId, and is not part of the atomic state update.
            viewModel.selectedChatIds.add(chatId)
        } else {
            viewModel.selectedChatIds.remove(chatId)
        }
    }
}
