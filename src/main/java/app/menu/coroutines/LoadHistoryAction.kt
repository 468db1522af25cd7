/*
 * Loads the chat history events for the key and current character on the IO dispatcher, then turns
 * them into one summary per chat room and publishes the list. isLoading is set to true first and
 * cleared in the same update that stores the summaries.
 */
package app.menu.coroutines

import app.chathistory.ChatHistoryGrouped
import app.chathistory.repository.LoadHistoryFetch
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class LoadHistoryAction(private val viewModel: MenuSharedViewModel, private val key: String) {
    suspend operator fun invoke() {

        viewModel.uiState.update { it.copy(isLoading = true) }
        val list = withContext(Dispatchers.IO) {
            LoadHistoryFetch(key, viewModel.chatHistoryRepository, viewModel.uiState.value.currentCharacterName).invoke()
        }

        val groupedByRoom = list.groupBy { it.chatRoomId }
        val grouped = groupedByRoom.map { (roomId, events) ->
            val firstMessage = events.minByOrNull { it.updatedAt }?.message ?: ""
            val lastMessage = events.maxByOrNull { it.updatedAt }?.message ?: ""
            val lastUpdatedAt = events.maxOfOrNull { it.updatedAt } ?: 0L
            // find returns the first event with the latest timestamp, which is the same event that
            // supplied lastMessage. For events at times 5 and 9, firstMessage comes from 5, while
            // lastMessage, title, topicId and updatedAt come from 9.
            val lastChatPaired = events.find { it.updatedAt == lastUpdatedAt }
            val isSelected = lastChatPaired?.isSelected ?: false
            val title = lastChatPaired?.title ?: ""
            val topicId = lastChatPaired?.topicId ?: ""

            ChatHistoryGrouped(
                chatRoomId = roomId,
                isSelected = isSelected,
                topicId = topicId,
                title = title,
                firstMessage = firstMessage,
                lastMessage = lastMessage,
                updatedAt = lastUpdatedAt
            )
        }

        // groupBy keeps the order in which each room first appears, so chats follow the fetched
        // list's order.
        viewModel.uiState.update { it.copy(isLoading = false, chats = grouped) }
    }
}
