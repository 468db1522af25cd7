/*
 * Reloads the footer's history list: flags loading, reads all histories from the repository on the
 * IO dispatcher, wraps each as an unselected HistoryEntry and replaces the footer items wholesale.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class LoadHistoryAction(
    private val viewModel: TranslationViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.mutableFooterState.update { it.copy(isLoading = true) }
        val histories = withContext(Dispatchers.IO) {
            viewModel.translationRepository.loadHistory()
        }
        val entries = histories.map {
            HistoryEntry(it, isSelected = false)
        }
        // isLoading is cleared only here, so an exception from loadHistory leaves it true.
        viewModel.mutableFooterState.update { it.copy(isLoading = false, items = entries) }
    }
}
