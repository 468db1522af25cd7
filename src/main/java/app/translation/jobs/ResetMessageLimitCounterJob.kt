/*
 * Clears the message limit through the view model: the stored count returns to zero, the last add
 * time becomes now, and both limit flags in the UI state are reset.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.flow.update
import java.util.Calendar

class ResetMessageLimitCounterJob(
    private val viewModel: TranslationViewModel
) {
    suspend operator fun invoke() {
        with(viewModel) {
            chatRepository.setCount(0) // Reset message limit counter
            chatRepository.setLastAddTime(Calendar.getInstance().timeInMillis) // Update time
            mutableUiState.update { it.copy(isMessageLimitReached = false, showMessageLimitDialog = false) }
        }
    }
}
