/*
 * Resets the chat: empties the pending messages and per-message stats that
 * SendMessageResultHandler fills, then clears visible messages, stops responding and puts a notice
 * in the error field.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class ClearChatsAction(
    private val viewModel: TranslationViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.pendingMessages.clear()
        viewModel.messageStats.clear()
        viewModel.uiState.update {
            it.copy(isResponding = false, messages = emptyList(), error = "Chats cleared")
        }
    }
}
