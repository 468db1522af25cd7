package com.obrino.screen.translation.fragments

import app.translation.jobs.HistoryEntry

/**
 * Handles history item click in [TranslationHistoryFragment].
 *
 * Toggles the entry's state when in selection mode.
 */
internal class HistoryItemClickHandler(
    private val historyFragment: TranslationHistoryFragment,
) : (HistoryEntry) -> Unit {
    override operator fun invoke(item: HistoryEntry) {
        with(historyFragment) {
            // Outside selection mode a click does nothing; inside it, the entry's archived flag is
            // flipped by chat id.
            if (viewModel.mutableFooterState.value.isSelectionMode) {
                val archive = !item.isSelected
                viewModel.setChatFlag(archive, item.translation.chatId)
            }
        }
    }
}
