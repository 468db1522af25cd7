/*
 * Mirrors each chat history state onto the history screen: it sets the delete-mode toolbar, shows
 * a one-time toast for deleted chats, switches between the empty animation and the list, and
 * rebuilds the adapter list with date headers. HistoryObserverJob only starts collecting the
 * shared view model's uiItems, and HistoryCollector does the work for each emission. The collector
 * shares state by writing fragment.isDeleteMode and resetting the deleted count in uiState.
 */
package app.menu.flows

import android.view.View
import android.widget.Toast
import app.chathistory.state.ChatHistoryState
import app.chat.list.ListItem
import com.obrino.R
import com.obrino.screen.menu.fragments.HistoryFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import org.joda.time.DateTime
import org.joda.time.Days

class HistoryObserverJob(
    private val fragment: HistoryFragment
) {

    /**
     * Suspends for as long as the calling coroutine keeps collecting, with one HistoryCollector
     * bound to the fragment.
     */
    suspend fun observe() {
        fragment.sharedViewModel.uiItems.collect(HistoryCollector(fragment))
    }

    private class HistoryCollector(
        private val fragment: HistoryFragment
    ) : FlowCollector<ChatHistoryState> {

        override suspend fun emit(value: ChatHistoryState) {
            val isInSelectionMode = value.isDeleteMode
            // The fragment keeps this emission's isDeleteMode and reads it again below when the
            // list is non-empty.
            fragment.isDeleteMode = isInSelectionMode

            // Delete mode hides the more and new buttons and shows Done, and Delete is enabled
            // only while at least one chat is selected.
            if (isInSelectionMode) {
                fragment.binding.tvDelete.visibility = View.VISIBLE
                fragment.binding.tvDelete.isEnabled = value.chats.any { it.isSelected }
                fragment.binding.ivMore.visibility = View.GONE
                fragment.binding.ivNew.visibility = View.GONE
                fragment.binding.tvDone.visibility = View.VISIBLE
            } else {
                fragment.binding.tvDelete.visibility = View.GONE
                fragment.binding.ivMore.visibility = View.VISIBLE
                fragment.binding.ivNew.visibility = View.VISIBLE
                fragment.binding.tvDone.visibility = View.GONE
            }

            val deletedCount = value.deletedChatsCount
            // After the toast the count is set back to 0 in uiState, so a later emission does not
            // announce the same deletion again.
            if (deletedCount > 0) {
                val message = fragment.getString(R.string.chat_deleted_message, deletedCount)
                Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
                // Reset the deleted counter after showing the toast
                fragment.sharedViewModel.uiState.update {
                    it.copy(deletedChatsCount = 0)
                }
            }

            val hasChats = value.chats.isNotEmpty()

            if (hasChats) {
                fragment.binding.llLottie.visibility = View.GONE
                fragment.binding.rvHistory.visibility = View.VISIBLE

                // isDeleteMode was set from this emission above, so this branch applies the same
                // toolbar for the current mode.
                if (!fragment.isDeleteMode) {
                    fragment.binding.tvDelete.visibility = View.GONE
                    fragment.binding.ivMore.visibility = View.VISIBLE
                    fragment.binding.ivNew.visibility = View.VISIBLE
                    fragment.binding.tvDone.visibility = View.GONE

                    fragment.isDeleteMode = false
                } else {
                    fragment.binding.tvDelete.visibility = View.VISIBLE
                    val anyChatSelected = value.chats.any { it.isSelected }
                    fragment.binding.tvDelete.isEnabled = anyChatSelected
                    fragment.binding.ivMore.visibility = View.GONE
                    fragment.binding.ivNew.visibility = View.GONE
                    fragment.binding.tvDone.visibility = View.VISIBLE

                    fragment.isDeleteMode = true
                }


            } else {
                // With no chats the empty animation replaces the list and only the more button
                // stays visible, even in delete mode.
                fragment.binding.llLottie.visibility = View.VISIBLE
                fragment.binding.rvHistory.visibility = View.GONE

                fragment.binding.tvDelete.visibility = View.GONE
                fragment.binding.ivMore.visibility = View.VISIBLE
                fragment.binding.ivNew.visibility = View.GONE
                fragment.binding.tvDone.visibility = View.GONE
            }

            // Without a context, as when the fragment is detached, the grouped list is not built
            // or submitted.
            fragment.context?.let { ctx ->

                val chatList = value.chats

                val headerList = mutableListOf<String>()
                val dataList: MutableList<ListItem> = mutableListOf()

                // Group chats under day-range or month headers
                for (item in chatList) {
                    val previousMessageTimestamp = item.updatedAt

                    val previousDay = DateTime(previousMessageTimestamp)
                    val currentDay = DateTime()

                    // Counts whole elapsed days, so a chat updated less than 24 hours ago on the
                    // previous date still gives 0 and goes under Today. A future timestamp gives a
                    // negative count and falls to a month header.
                    val daysBetween = Days.daysBetween(previousDay, currentDay).days

                    val headerTitle = if (daysBetween == 0) {
                        ctx.getString(R.string.chat_list_label_today)
                    } else if (daysBetween in 1..7) {
                        ctx.getString(R.string.chat_list_label_previous_7_days)
                    } else if (daysBetween in 8..30) {
                        ctx.getString(R.string.chat_list_label_previous_30_days)
                    } else {
                        // Older chats get only the month name in the current year, and month plus
                        // year otherwise.
                        val dateFormat = if ((currentDay.year()) == previousDay.year()) {
                            SimpleDateFormat("MMMM", Locale.getDefault())
                        } else {
                            SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                        }
                        "" + runCatching {
                            dateFormat.format(Date(previousDay.millis))
                        }.getOrDefault("")
                    }

                    // A header title is added only once, so a chat that maps to an earlier group
                    // is appended without a new header.
                    if (!headerList.contains(headerTitle)) {
                        headerList.add(headerTitle);
                        dataList.add(ListItem.HeaderItem(headerTitle))
                    }

                    dataList.add(ListItem.ChatItem(item))

                }

                fragment.adapter.submitList(
                    dataList.toList()
                )
            }
        }
    }
}
