/*
 * Shows a list that mixes section headers and chat rows, with ListAdapter and ChatDiffCallback
 * deciding which rows changed. getItemViewType gives headers type 0 and chat rows type 1, and
 * onCreateViewHolder builds the matching holder from that number. A full bind fills the checkbox,
 * title, last message and click listener. The payload overload of onBindViewHolder applies partial
 * updates keyed by three strings, which come either from getChangePayload or from
 * setShowChecklist. The showChecklist flag is shared by all rows and is read on every bind, so it
 * must be set before the rows are notified.
 */
package app.chat.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.chathistory.ChatHistoryGrouped
import app.databinding.ChatListHeaderBinding
import app.databinding.ChatListItemBinding
import app.injection.ClickActionListener
import com.obrino.R

class ChatListAdapter(
    @JvmField val onClickAction: (ChatHistoryGrouped) -> Unit
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(ChatDiffCallback()) {

    @JvmField
    var showChecklist = false

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // Headers get type 0 and every other item gets type 1; onCreateViewHolder relies on 0
        // meaning header.
        return if (getItem(position) !is ListItem.HeaderItem) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is ListItem.HeaderItem) {
            // This cast holds because type 0 is only given to headers, and for type 0
            // onCreateViewHolder builds a HeaderViewHolder.
            val headerHolder = holder as HeaderViewHolder
            headerHolder.binding.title.setText(item.headerTitle)
        } else if (item is ListItem.ChatItem) {
            val chatHolder = holder as ChatViewHolder
            val chat = item.chat
            val binding = chatHolder.binding

            binding.checkBox.isChecked = chat.isSelected
            // Visibility follows the adapter-wide flag, not the item, so every chat row shows or
            // hides its checkbox together.
            binding.checkBox.visibility = if (showChecklist) View.VISIBLE else View.GONE

            val title = chat.title
            // A null or empty title falls back to the first message, cut to its first 80
            // characters.
            val displayTitle = if (title.isNullOrEmpty()) {
                chat.firstMessage.take(80)
            } else {
                title
            }

            binding.title.setText(displayTitle)
            binding.lastMessage.setText(chat.lastMessage)

            // A new listener is made on each bind, so a recycled holder reports the chat it shows
            // now, not the one it showed before.
            chatHolder.itemView.setOnClickListener(ChatItemClickListener(chatHolder, chat))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val binding = ChatListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
            return HeaderViewHolder(binding)
        }

        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_history, parent, false)

        // The three required children are looked up in turn. The first one missing stops creation
        // with a NullPointerException that names its resource id, so a layout that drops one of
        // these ids fails here rather than at bind time.
        val checkBox = ViewBindings.findChildViewById<CheckBox>(view, R.id.historyRowCheckBox)

        if (checkBox != null) {
            val lastMessage = ViewBindings.findChildViewById<TextView>(view, R.id.historyRowLastMessage)
            if (lastMessage != null) {
                val title = ViewBindings.findChildViewById<TextView>(view, R.id.toolbarTitle)
                if (title != null) {
                    // The layout's root must be a CardView, or this cast throws.
                    val binding = ChatListItemBinding(view as CardView, checkBox, lastMessage, title)
                    return ChatViewHolder(binding, onClickAction)
                }
                val res = view.resources.getResourceName(R.id.toolbarTitle)
                throw NullPointerException("Missing required view with ID: $res")
            }
            val res = view.resources.getResourceName(R.id.historyRowLastMessage)
            throw NullPointerException("Missing required view with ID: $res")
        }
        val res = view.resources.getResourceName(R.id.historyRowCheckBox)
        throw NullPointerException("Missing required view with ID: $res")
    }

    /**
     * RecyclerView calls this overload for every bind. The three-argument super call falls through
     * to the two-argument full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)

        if (item is ListItem.HeaderItem) {
            // Headers ignore payloads and always get a full bind.
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        if (item is ListItem.ChatItem) {
            // Several payloads can arrive together when changes were merged before layout, for
            // example show_checklist_payload and checklist_update_payload. Each one is applied in
            // order.
            if (payloads.isNotEmpty()) {
                for (payload in payloads) {
                    if (payload == "show_checklist_payload") {
                        val chatHolder = holder as ChatViewHolder
                        chatHolder.binding.checkBox.visibility = if (showChecklist) View.VISIBLE else View.GONE
                    } else if (payload == "checklist_update_payload") {
                        val chatHolder = holder as ChatViewHolder
                        val chat = item.chat
                        val checkBox = chatHolder.binding.checkBox
                        checkBox.isChecked = chat.isSelected
                        checkBox.visibility = if (showChecklist) View.VISIBLE else View.GONE
                        // Here the row's click listener is replaced by a ClickActionListener built
                        // with type 2, not the ChatItemClickListener that a full bind sets.
                        chatHolder.itemView.setOnClickListener(
                            ClickActionListener(chatHolder, chat, 2)
                        )
                    } else if (payload == "message_update_payload") {
                        val chatHolder = holder as ChatViewHolder
                        val chat = item.chat
                        // Only the last-message text is touched. This is enough because
                        // getChangePayload sends this payload only when nothing but lastMessage
                        // differs.
                        chatHolder.binding.lastMessage.setText(chat.lastMessage)
                    }
                }
            } else {
                // No partial update requested: do a full bind
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    fun setShowChecklist(value: Boolean) {
        showChecklist = value
        // The range covers every item, headers included. Header rows ignore the payload and rebind
        // fully, while chat rows only toggle their checkbox.
        notifyItemRangeChanged(0, itemCount, "show_checklist_payload")
    }

    class ChatDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            if (oldItem is ListItem.HeaderItem && newItem is ListItem.HeaderItem) {
                return oldItem.headerTitle == newItem.headerTitle
            }
            if (oldItem is ListItem.ChatItem && newItem is ListItem.ChatItem) {
                // Chat rows keep their identity through their chatRoomId, so a content change
                // updates the row in place. A header is never the same item as a chat row.
                return oldItem.chat.chatRoomId == newItem.chat.chatRoomId
            }
            return false
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            if (oldItem is ListItem.HeaderItem && newItem is ListItem.HeaderItem) {
                return oldItem.headerTitle == newItem.headerTitle
            }
            if (oldItem is ListItem.ChatItem && newItem is ListItem.ChatItem) {
                // ChatHistoryGrouped supports copy(), so it is a data class, and this comparison
                // checks every property.
                return oldItem.chat == newItem.chat
            }
            return false
        }

        /**
         * A payload only when the selection alone or the last message alone changed; null (any
         * other change, or both) leads to a full rebind.
         */
        override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
            if (oldItem is ListItem.ChatItem && newItem is ListItem.ChatItem) {
                // Example: the old chat is unselected and the new one is selected, with everything
                // else equal. Copying the old chat with the new selection then equals the new
                // chat, so the result is checklist_update_payload. If lastMessage also changed,
                // both checks fail and the result is null.
                if (oldItem.chat.copy(isSelected = newItem.chat.isSelected) == newItem.chat) {
                    return "checklist_update_payload"
                }
                if (oldItem.chat.copy(lastMessage = newItem.chat.lastMessage) == newItem.chat) {
                    return "message_update_payload"
                }
            }
            return null
        }
    }

    /**
     * The holder carries the adapter's callback so that ChatItemClickListener can reach it through
     * the holder.
     */
    class ChatViewHolder(
        val binding: ChatListItemBinding,
        val onClickAction: (ChatHistoryGrouped) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            const val viewType = 0
        }
    }

    class HeaderViewHolder(
        val binding: ChatListHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
