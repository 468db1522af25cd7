package chat.coroutines

import model.ChatMessage
import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.flow.update
import java.util.Date
import java.util.UUID

/**
 * Adds a placeholder message to the UI state flow.
 *
 * This function updates the chat list by adding a placeholder message.
 * The placeholder message is indicated by setting the `isTyping` property
 * of the UI state flow to true and adding a new message to the chat list.
 * The placeholder message has an empty content and is not marked as active.
 * Any previous server error flag is cleared.
 */
suspend fun ChatViewModel.addPlaceholderMessage() {
    // A random id keeps the placeholder distinct from existing messages, and appending leaves
    // earlier chats untouched. Clearing serverError in the same update that sets isTyping drops
    // any earlier failure flag.
    mutableState.update {
        it.copy(
            isTyping = true,
            chats = it.chats + ChatMessage(
                id = UUID.randomUUID().toString(),
                text = "",
                isUser = false,
                date = Date(),
                isComplete = false,
            ),
            serverError = false,
        )
    }
}
