/*
 * Marks the chat history state as loading, fetches the history for the query on the IO dispatcher,
 * then groups the messages by chat room and publishes the groups while clearing loading. Each
 * group takes its selection, title, topic and last message from its newest message, and its first
 * message from its oldest one. Both state writes retry compare-and-set, so an update made to other
 * fields in between is kept.
 */
package app.chathistory.state

import app.chathistory.ChatHistoryGrouped
import app.chathistory.repository.LoadHistoryFetch
import com.obrino.screen.chathistory.ChatHistoryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the chat history for [query] and publishes it grouped by chat room.
 */
class LoadHistoryCoroutine(
    private val viewModel: ChatHistoryViewModel,
    private val query: String
) {

    suspend operator fun invoke() {
        val state = viewModel.uiState

        // This retries until the state still equals the value just read; after a failed swap, the
        // copy is rebuilt from the fresh value.
        while (true) {
            val currentState = state.value
            if (state.compareAndSet(currentState, currentState.copy(isLoading = true))) {
                break
            }
        }

        val repository = viewModel.repository
        // Only the fetch runs on the IO dispatcher; the grouping and the final state write
        // continue in the caller's context.
        val history = withContext(Dispatchers.IO) {
            LoadHistoryFetch(query, repository).invoke()
        }

        // Convert ChatHistory to ChatHistoryGrouped logic (group by chatRoomId)
        val grouped = history.groupBy { it.chatRoomId }.map { (id, messages) ->
            ChatHistoryGrouped(
                chatRoomId = id,
                isSelected = messages.maxByOrNull { it.updatedAt }?.isSelected ?: false,
                title = messages.maxByOrNull { it.updatedAt }?.title ?: "",
                firstMessage = messages.minByOrNull { it.updatedAt }?.message ?: "",
                lastMessage = messages.maxByOrNull { it.updatedAt }?.message ?: "",
                topicId = messages.maxByOrNull { it.updatedAt }?.topicId ?: "",
                updatedAt = messages.maxOfOrNull { it.updatedAt } ?: 0L
            )
        }

        while (true) {
            val currentState = state.value
            // The chats and the cleared isLoading flag go in through one swap, so observers never
            // see the new list while loading is still set.
            if (state.compareAndSet(currentState, currentState.copy(isLoading = false, chats = grouped))) {
                return
            }
        }
    }
}
