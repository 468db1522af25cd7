/*
 * Appends a new ChatMessage (random UUID id, empty string, current date) to the UI state, marks a
 * response as in progress and hides retry; SendMessageResultHandler later overwrites this last
 * entry.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import model.ChatMessage
import java.util.Date
import java.util.UUID

internal class AddPendingMessageAction(
    private val viewModel: TranslationViewModel,
) {
    /**
     * The FlowCollector receiver means callers must supply one, for example by running inside a
     * flow builder.
     */
    suspend operator fun FlowCollector<*>.invoke() {
        viewModel.uiState.update {
            it.copy(
                isResponding = true, showRetry = false,
                messages = it.messages +
                    ChatMessage(UUID.randomUUID().toString(), "", false, Date(), false)
            )
        }
    }
}
