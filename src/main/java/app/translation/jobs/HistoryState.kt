package app.translation.jobs

/**
 * State of the history tab: the progress flag, selection mode, the entries and the
 * number of entries just deleted.
 */
data class HistoryState(
    val isLoading: Boolean = false,
    val isSelectionMode: Boolean = false,
    val items: List<HistoryEntry> = emptyList(),
    val deletedCount: Int = 0,
)
