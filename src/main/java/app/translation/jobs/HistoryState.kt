package app.translation.jobs

/**
 * State of the history tab: the progress flag, selection mode (loading), the entries and the
 * number of entries just deleted.
 */
data class HistoryState(
    val isLoading: Boolean = false,
    val loading: Boolean = false,
    val items: List<HistoryEntry> = emptyList(),
    val deletedCount: Int = 0,
)
