/*
 * Handles taps for several list adapters: copying a chat message to the clipboard, opening a
 * topic, or running a history entry's click action. Each branch casts the holder first and then
 * the data. The copy branches record a Chat_Copy event before touching the clipboard and showing a
 * short toast, and they differ only in holder class and the user flag they report.
 */
package app.injection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.translation.HistoryAdapter
import app.model.ChatItem
import model.Topic
import app.translation.jobs.HistoryEntry
import app.menu.flows.TopicAdapter
import com.obrino.R
import com.obrino.screen.translation.fragments.ChatAdapter as TranslationChatAdapter

/**
 * One listener serves several lists. adapterType selects both the holder cast and the
 * data cast, so both must match or onClick throws ClassCastException.
 */
class GenericClickListener(private val holder: RecyclerView.ViewHolder,
                           private val data: Any,
                           private val adapterType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Case 3 is matched before the else, so the else receives every value except 0, 2 and 3;
        // for example, 1 lands on the history-entry cast.
        when(adapterType){
            0 -> {
                (holder as ChatAdapter.ChatViewHolder).also {
                    val chat = data as ChatItem
                    // Reports user as the string "false" here and "true" in case 3.
                    it.eventTracker.track("Chat_Copy", mapOf("user" to false.toString()))
                    // The system service is cast without a check, and the holder's item view
                    // context supplies both the service and the toast's string.
                    val clipboard: ClipboardManager =
                        it.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    // "chat" is only the clip's label; the copied content is the message text, and
                    // setPrimaryClip replaces whatever the clipboard held.
                    val clip = ClipData.newPlainText("chat", chat.message.text)
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(it.itemView.context,
                        it.itemView.context.getString(R.string.message_copied_to_clipboard),
                        Toast.LENGTH_SHORT)
                        .show()
                }
            }
            3 -> {
                (holder as TranslationChatAdapter.ChatViewHolder).also {
                    val chat = data as ChatItem
                    it.eventTracker.track("Chat_Copy", mapOf("user" to true.toString()))
                    val clipboard: ClipboardManager =
                        it.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    val clip = ClipData.newPlainText("chat", chat.message.text)
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(it.itemView.context,
                        it.itemView.context.getString(R.string.message_copied_to_clipboard),
                        Toast.LENGTH_SHORT)
                        .show()
                }
            }
            // 2 opens a topic. Any other value, including negatives, is treated as a history
            // entry.
            2 -> {
                (holder as TopicAdapter.TopicViewHolder).also {
                    (data as Topic).also { topic ->
                        it.onClick(topic)
                    }
                }
            }
            else -> {
                (holder as HistoryAdapter.ItemViewHolder).also {
                    (data as HistoryEntry).also { entry ->
                        it.onClickAction.invoke(entry)
                    }
                }
            }
        }
    }
}
