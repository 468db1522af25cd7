/*
 * Shows a list of chat messages where each row holds a sender-side and a partner-side bubble, and
 * only one of them is visible. onCreateViewHolder inflates one of two row layouts and gives each
 * ChatViewHolder the shared time format, event tracker and speak callback. onBindViewHolder fills
 * the visible bubble, wires its copy, share and speak buttons to listener objects built from the
 * holder and item, and picks the speak icons. ChatDiffCallback lets submitted lists be diffed by
 * message id.
 */
package app.injection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.model.ChatItem
import com.obrino.R
import java.text.SimpleDateFormat

class ChatAdapter(
    private val eventTracker: EventTracker,
    private val alternateLayout: Boolean,
    private val onSpeakClick: (String, Int) -> Unit,
) : ListAdapter<ChatItem, ChatAdapter.ChatViewHolder>(ChatDiffCallback) {
    /**
     * One formatter is shared by every holder. The pattern gives a 12-hour time with an am/pm
     * marker, so 14:05 prints as 02:05 PM in an English locale.
     */
    private val timeFormat = SimpleDateFormat("hh:mm aaa")

    /**
     * Carries the adapter's formatter, tracker and speak callback so that listeners given only the
     * holder can reach them, as ClickActionListener does with eventTracker.
     */
    class ChatViewHolder(
        view: View,
        val timeFormat: SimpleDateFormat,
        val eventTracker: EventTracker,
        val onSpeakClick: (String, Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        // All twelve views are looked up for both bubbles, so whichever layout onCreateViewHolder
        // inflated must contain every one of these ids.
        val chatMeContainer: ViewGroup = itemView.findViewById(R.id.chatMe)
        val chatMeText: TextView = itemView.findViewById(R.id.chatMeText)
        val chatMeDate: TextView = itemView.findViewById(R.id.chatMeDate)
        val chatMeCopyButton: ImageView = itemView.findViewById(R.id.chatMeCopy)
        val chatMeShareButton: ImageView = itemView.findViewById(R.id.chatMeShare)
        val chatMeSpeakButton: ImageView = itemView.findViewById(R.id.chatMeSpeak)
        val chatPartnerContainer: ViewGroup = itemView.findViewById(R.id.chatPartner)
        val chatPartnerText: TextView = itemView.findViewById(R.id.chatPartnerText)
        val chatPartnerDate: TextView = itemView.findViewById(R.id.chatPartnerDate)
        val chatPartnerCopyButton: ImageView = itemView.findViewById(R.id.chatPartnerCopy)
        val chatPartnerShareButton: ImageView = itemView.findViewById(R.id.chatPartnerShare)
        val chatPartnerSpeakButton: ImageView = itemView.findViewById(R.id.chatPartnerSpeak)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = getItem(position)
        val chat = item.message
        val isMe = chat.isUser
        val date = chat.date
        val message = chat.text
        val timeFormat = holder.timeFormat
        val chatPartnerContainer = holder.chatPartnerContainer
        val chatMeContainer = holder.chatMeContainer
        val chatMeSpeakButton = holder.chatMeSpeakButton
        val chatPartnerSpeakButton = holder.chatPartnerSpeakButton
        // Both containers are set in each branch because holders are recycled. Otherwise a row
        // last bound to the other side would show both bubbles or the wrong one.
        if (isMe) {
            chatMeContainer.visibility = View.VISIBLE
            chatPartnerContainer.visibility = View.GONE
            holder.chatMeText.text = message
            holder.chatMeDate.text = timeFormat.format(date)
            // Code 0 makes ClickActionListener copy the message text to the clipboard, log
            // Chat_Copy with user true and show a toast.
            holder.chatMeCopyButton.setOnClickListener(ClickActionListener(holder, item, 0))
            holder.chatMeShareButton.setOnClickListener(ShareChatClickListener(holder, item, 0))
            chatMeSpeakButton.setOnClickListener(
                ChatItemClickListener(
                    holder, item, position, 0
                )
            )
        } else {
            chatMeContainer.visibility = View.GONE
            chatPartnerContainer.visibility = View.VISIBLE
            holder.chatPartnerText.text = message
            holder.chatPartnerDate.text = timeFormat.format(date)
            // The partner's copy, share and speak buttons stay hidden until the message is
            // complete. They are shown again when a later bind sees isComplete true.
            val visibility = if (chat.isComplete) View.VISIBLE else View.GONE
            holder.chatPartnerCopyButton.visibility = visibility
            holder.chatPartnerCopyButton.setOnClickListener(
                GenericClickListener(
                    holder, item, 0
                )
            )
            holder.chatPartnerShareButton.visibility = visibility
            holder.chatPartnerShareButton.setOnClickListener(
                MultiActionClickListener(
                    0, holder, item
                )
            )
            chatPartnerSpeakButton.visibility = visibility
            chatPartnerSpeakButton.setOnClickListener(
                ChatActionClickListener(
                    holder, item, position, 0
                )
            )
        }
        // Runs after either branch and sets the icons of both speak buttons, including the one in
        // the hidden bubble.
        if (item.isSameLanguage) {
            chatMeSpeakButton.setBackgroundResource(R.drawable.baseline_volume_down_24)
            chatPartnerSpeakButton.setBackgroundResource(R.drawable.baseline_volume_down_24_active)
        } else {
            chatMeSpeakButton.setBackgroundResource(R.drawable.ic_volume_off)
            chatPartnerSpeakButton.setBackgroundResource(R.drawable.baseline_volume_off_24)
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout, chosen by alternateLayout when the
     * adapter is built.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = if (alternateLayout) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_me, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_partner, parent, false)
        }
        return ChatViewHolder(
            view, timeFormat, eventTracker, onSpeakClick
        )
    }

    /**
     * Rows keep their identity by message id. A row is rebound when ChatItem's equals reports any
     * difference.
     */
    object ChatDiffCallback : DiffUtil.ItemCallback<ChatItem>() {
        override fun areItemsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean {
            return oldItem.message.id == newItem.message.id
        }

        override fun areContentsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean {
            return oldItem == newItem
        }
    }
}
