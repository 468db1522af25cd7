package app.translation

import android.view.View
import android.widget.Toast
import com.obrino.R
import com.obrino.screen.translation.ChatUiState
import com.obrino.screen.translation.fragments.TranslationHistoryFragment
import app.translation.jobs.HistoryState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import org.joda.time.Days
import org.joda.time.LocalDate
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Applies each HistoryState emission to the translation history screen.
 */
class HistoryCollector(private val fragment: TranslationHistoryFragment) : FlowCollector<HistoryState> {
    override suspend fun emit(value: HistoryState) {
        val b = fragment.binding

        // Show loading indicator while loading
        if (value.isLoading) {
            b.progressBar.visibility = View.VISIBLE
            b.recyclerView.visibility = View.GONE
        } else {
            b.progressBar.visibility = View.GONE
            b.recyclerView.visibility = View.VISIBLE
        }

        // Handle checklist mode UI states
        if (value.isSelectionMode) {
            b.closeSelectionButton.visibility = View.VISIBLE
            b.deleteButton.visibility = View.VISIBLE
            // Enable selectAll if any item is checked
            b.deleteButton.isEnabled = value.items.any { it.isSelected }
            // Show checklist action bar, hide normal actions
            b.normalActions.visibility = View.GONE
            b.selectionActions.visibility = View.VISIBLE
        } else {
            b.closeSelectionButton.visibility = View.GONE
            b.deleteButton.visibility = View.GONE
            // Return to normal actions view
            b.normalActions.visibility = View.VISIBLE
            b.selectionActions.visibility = View.GONE
        }

        // Toast a positive count and reset the counter
        value.deletedCount.takeIf { it > 0 }?.let {
            Toast.makeText(
                fragment.context,
                fragment.getString(R.string.successfully_deleted_count, it),
                Toast.LENGTH_SHORT
            ).show()
            // The count is reset so the toast appears once. This update causes another emission,
            // which carries count 0.
            fragment.viewModel.mutableFooterState.update { state -> state.copy(deletedCount = 0) }
        }

        // Update RecyclerView: show entries, empty state, and manage toolbar buttons
        if (value.items.isNotEmpty()) {
            // Show entries, hide empty state
            b.emptyText.visibility = View.GONE
            // This runs after the loading block, so whenever entries exist, historyList ends up
            // VISIBLE even while loading.
            b.recyclerView.visibility = View.VISIBLE

            // If in checklist mode, show select‑all
            if (value.isSelectionMode) {
                b.deleteButton.visibility = View.VISIBLE
                b.deleteButton.isEnabled = value.items.any { it.isSelected }
                // Show checklist actions bar
                b.normalActions.visibility = View.GONE
                b.selectionActions.visibility = View.VISIBLE
            } else {
                // Hide checklist UI
                b.deleteButton.visibility = View.GONE
                // Restore normal actions bar
                b.normalActions.visibility = View.VISIBLE
                b.selectionActions.visibility = View.GONE
            }
        } else {
            // No entries: show empty state and hide controls
            b.emptyText.visibility = View.VISIBLE
            b.recyclerView.visibility = View.GONE
            // With no entries, both action bars stay hidden whatever checklistVisible is.
            b.normalActions.visibility = View.GONE
            b.selectionActions.visibility = View.GONE
        }
        
        (fragment.context)?.let { context ->
            // Group entries by date bucket
            val chatList = mutableListOf<String>()
            val groupedList = mutableListOf<ChatUiState>()
            for (history in value.items) {
                val timestamp = history.translation.createdAt
                val day = LocalDate(timestamp)
                val today = LocalDate()
                val diffDays = Days.daysBetween(day, today).days

                // diffDays 0 means today, 1..7 and 8..30 are the two recent buckets, and anything
                // else, including negative values, gets a month title.
                val title = when {
                    diffDays == 0     -> context.getString(R.string.chat_list_label_today)
                    diffDays in 1..7  -> context.getString(R.string.chat_list_label_previous_7_days)
                    diffDays in 8..30 -> context.getString(R.string.chat_list_label_previous_30_days)
                    else              -> {
                        // Month only within the same year, month and year otherwise
                        val sdf: DateFormat = if (today.year == day.year) {
                            SimpleDateFormat("MMMM", Locale.getDefault())
                        } else {
                            SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                        }
                        // A failed format gives an empty title, which still gets its own header.
                        runCatching {
                            sdf.format(day.toDate())
                        }.getOrElse { "" }
                    }
                }

                if (!chatList.contains(title)) {
                    chatList.add(title)
                    groupedList.add(ChatUiState.HeaderItem(title))
                }
                groupedList.add(ChatUiState.HistoryItem(history))
            }

            // A separate list is submitted, so the adapter never holds the list being built here.
            fragment.chatAdapter.submitList(
                groupedList.toList()
            )
        }
    }
}
