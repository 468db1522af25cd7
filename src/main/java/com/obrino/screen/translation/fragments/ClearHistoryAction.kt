/*
 * Cancels the view model's pending text-watcher job, if there is one, and clears the responding
 * and streaming flags; implementing () -> Unit lets it pass as a plain callback.
 */
package com.obrino.screen.translation.fragments

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.flow.update

class ClearHistoryAction(private val fragment: TranslationFragment) : () -> Unit {
    override fun invoke() {
        val viewModel: TranslationViewModel = fragment.viewModel
        viewModel.setTextWatcherjob?.cancel()

        viewModel.uiState.update {
            it.copy(isResponding = false, isStreaming = false)
        }
    }
}
