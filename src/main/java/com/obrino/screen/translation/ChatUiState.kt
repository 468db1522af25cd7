package com.obrino.screen.translation

import app.translation.jobs.HistoryEntry

/**
 * A row of the translation history: a date header or one entry.
 */
sealed class ChatUiState {
    data class HeaderItem(val headerTitle: String) : ChatUiState()

    data class HistoryItem(val history: HistoryEntry) : ChatUiState()
}
