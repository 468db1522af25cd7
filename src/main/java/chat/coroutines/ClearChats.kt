package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Clears the message queues and the stored chats of the current session, then resets the chat list in the UI state.
 * @receiver ChatViewModel.
 */
suspend fun ChatViewModel.clearChats() {
    // Pending messages and responses are dropped first, so nothing queued outlives the cleared
    // session.
    messages.clear()
    tokenCounts.clear()
    withContext(Dispatchers.IO) {
        // Without a session, an empty id is passed to the delete.
        chatRepository.clearChats(session?.roomId ?: "")
    }
    mutableState.update {
        it.copy(
            isTyping = false,
            chats = emptyList(),
            message = "Chats cleared"
        )
    }
}
