/*
 * Removes every cached translation result from the repository on the IO dispatcher, clears the
 * cache, starts a history reload, and reports the number removed in the footer state.
 */
package app.translation.jobs

import androidx.lifecycle.viewModelScope
import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DeleteHistoryAction(
    private val viewModel: TranslationViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.mutableFooterState.update { it.copy(isLoading = true, deletedCount = 0) }
        // Taken before the cache is cleared, so 3 cached results give deletedCount 3.
        val deletedCount = viewModel.resultCache.size
        withContext(Dispatchers.IO) {
            viewModel.translationRepository.deleteAll(viewModel.resultCache)
        }
        viewModel.resultCache.clear()
        // The reload is launched, not awaited, so deletedCount is published at once while
        // LoadHistoryAction later resets isLoading.
        viewModel.viewModelScope.launch {
            LoadHistoryAction(viewModel).run { invoke() }
        }
        viewModel.mutableFooterState.update { it.copy(deletedCount = deletedCount) }
    }
}
