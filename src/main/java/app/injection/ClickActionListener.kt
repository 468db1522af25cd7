/*
 * Turns a row click into an action chosen by an integer code, for rows of several list adapters.
 * Code 0 and the fallback both copy a chat message's text to the clipboard and show a copied
 * toast; they differ only in holder type and in the user value sent to the tracker. Codes 1 to 3
 * hand the bound item to a callback held by the row's holder.
 */
package app.injection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.lorvario.LorvaRio
import app.chat.list.ChatListAdapter
import app.model.ChatItem
import model.ChatTemplate
import app.chathistory.ChatHistoryGrouped
import app.menu.flows.LorvaRioAdapter
import com.obrino.R

/**
 * One listener serves several adapters. adapterType chooses the branch, and each branch casts
 * holder and data to fixed types. A code that does not match the holder throws ClassCastException
 * on click.
 */
class ClickActionListener(
    private val holder: RecyclerView.ViewHolder,
    private val data: Any,
    private val adapterType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // 0 is ChatAdapter, 1 is TopicAdapter, 2 is ChatListAdapter and 3 is LorvaRioAdapter.
        // Every other value goes to the translation ChatAdapter.
        when (adapterType) {
            0 -> {
                val viewHolder = holder as ChatAdapter.ChatViewHolder
                val item = data as ChatItem
                viewHolder.eventTracker.track("Chat_Copy", mapOf("user" to "true"))
                // The clip is labelled chat and holds only the message text. It replaces whatever
                // the clipboard held before.
                val context = viewHolder.itemView.context
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        "chat",
                        item.message.text
                    )
                )
                Toast.makeText(
                    context,
                    viewHolder.itemView.context.getString(R.string.copied),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // TopicAdapter binds with code 1. TopicViewHolder.onClick is the onTopicClick lambda
            // passed to that adapter, so a topic click reaches it with the tapped ChatTemplate.
            1 -> {
                val viewHolder = holder as TopicAdapter.TopicViewHolder
                val item = data as ChatTemplate
                viewHolder.onClick(item)
            }

            // Codes 2 and 3 only cast and forward. What follows the click is decided by the
            // callback on the holder.
            2 -> {
                val viewHolder = holder as ChatListAdapter.ChatViewHolder
                val item = data as ChatHistoryGrouped
                viewHolder.onClickAction(item)
            }

            3 -> {
                val viewHolder = holder as LorvaRioAdapter.ItemViewHolder
                val item = data as LorvaRio
                viewHolder.onClick(item)
            }

            else -> {
                val viewHolder = holder as com.obrino.screen.translation.fragments.ChatAdapter.ChatViewHolder
                val item = data as ChatItem
                // Same steps as code 0, but the tracker gets user false and the holder comes from
                // the translation screen's adapter.
                viewHolder.eventTracker.track("Chat_Copy", mapOf("user" to "false"))
                val context = viewHolder.itemView.context
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        "chat",
                        item.message.text
                    )
                )
                Toast.makeText(
                    context,
                    viewHolder.itemView.context.getString(R.string.copied),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
