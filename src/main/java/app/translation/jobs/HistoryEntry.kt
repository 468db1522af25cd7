package app.translation.jobs

import translation.TranslationHistory

/**
 * One stored translation in the history list and whether it is checked in selection mode.
 */
data class HistoryEntry(
    val translation: TranslationHistory,
    val isSelected: Boolean = false,
)
