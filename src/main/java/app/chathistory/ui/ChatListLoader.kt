/*
 * Mirrors each history state onto the chat history screen for as long as the calling coroutine
 * runs. Each emission sets the activity's selecting flag, which BackPressCallback reads, switches
 * between the select button and the cancel and clear buttons, and resubmits the chats.
 */
package app.chathistory.ui

import android.view.View
import android.widget.Toast
import app.chat.list.ListItem
import com.obrino.R
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import kotlinx.coroutines.flow.update

/**
 * Keeps the screen in step with the history state: the selection flag and buttons, the chat list
 * and the one-time note of deleted chats.
 */
class ChatListLoader(private val activity: ChatHistoryActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.viewModel.state.collect { state ->
            activity.selecting = state.isDeleteMode
            activity.binding.selectButton.visibility = if (state.isDeleteMode) View.GONE else View.VISIBLE
            activity.binding.cancelButton.visibility = if (state.isDeleteMode) View.VISIBLE else View.GONE
            activity.binding.clearButton.visibility = if (state.isDeleteMode) View.VISIBLE else View.GONE
            // Clear is enabled only while at least one chat is selected, so an empty list disables
            // it.
            activity.binding.clearButton.isEnabled = state.chats.any { it.isSelected }
            // A positive count shows one toast and is then reset to 0 in uiState, so a later
            // emission does not repeat the note.
            if (state.deletedChatsCount > 0) {
                Toast.makeText(activity, activity.getString(R.string.chat_deleted_message, state.deletedChatsCount), Toast.LENGTH_SHORT).show()
                activity.viewModel.uiState.update { it.copy(deletedChatsCount = 0) }
            }
            activity.adapter.submitList(state.chats.map { ListItem.ChatItem(it) })
        }
    }
}
