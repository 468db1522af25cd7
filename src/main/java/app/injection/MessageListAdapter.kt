/*
 * RecyclerView adapter for a list of plain strings. Each row inflates item_chat_notice and shows
 * one string, and submitList diffs each update through MessageDiffCallback on a background thread.
 */
package app.injection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R

/**
 * Notices under the chat: the daily limit, a slow or lost connection, friend selection.
 */
class MessageListAdapter : ListAdapter<String, MessageListAdapter.MessageViewHolder>(MessageDiffCallback) {

    object MessageDiffCallback : DiffUtil.ItemCallback<String>() {
        /**
         * The text is the identity, so two equal strings count as one item, and an edited string
         * is a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_notice, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = getItem(position)
        // An empty or whitespace-only string hides the row (GONE) but keeps its position. This is
        // set on every bind because views are recycled.
        holder.itemView.isVisible = message.isNotBlank()
        holder.messageText.text = message
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageText: TextView = itemView.findViewById(R.id.messageText)
    }
}
