/*
 * Displays a chat between the user and a partner in a RecyclerView, where each row holds both a
 * user bubble and a partner bubble and only one is shown. ListAdapter diffs submitted lists
 * through ItemDiffCallback and creates ChatViewHolder instances that look up their views once.
 * onBindViewHolder then fills the visible bubble and attaches fresh copy, share and speak
 * listeners. The adapter creates one date formatter, receives the event tracker and the speech
 * callback, and hands all three to every holder.
 */
package com.obrino.screen.translation.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import analytics.EventTracker
import app.model.ChatItem
import com.obrino.R
import app.injection.ClickActionListener
import app.injection.ChatActionClickListener
import app.injection.ChatItemClickListener
import app.injection.GenericClickListener
import app.injection.MultiActionClickListener
import app.injection.ShareChatClickListener

class ChatAdapter(
    private val eventTracker: EventTracker,
    private val itemClickListener: ItemClickListener
) : ListAdapter<ChatItem, ChatAdapter.ChatViewHolder>(ItemDiffCallback) {

    /**
     * Items are matched by message id, so a changed message keeps its row and is rebound rather
     * than removed and reinserted; contents are compared with ChatItem's equals.
     */
    object ItemDiffCallback : DiffUtil.ItemCallback<ChatItem>() {

        override fun areItemsTheSame(
            oldItem: ChatItem,
            newItem: ChatItem,
        ): Boolean {
            return oldItem.message.id == newItem.message.id
        }

        override fun areContentsTheSame(
            oldItem: ChatItem,
            newItem: ChatItem,
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Uses a twelve-hour clock with an AM/PM marker in the default locale, so 14:05 becomes 02:05
     * PM; this single instance is shared by all holders.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("hh:mm aaa");

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return ChatViewHolder(itemView, dateFormat, eventTracker, itemClickListener)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chatItem = getItem(position)
        val chatMessage = chatItem.message
        val isMe = chatMessage.isUser
        val date = chatMessage.date
        val content = chatMessage.text
        val dateFormat = holder.dateFormat
        val usrChatContainer = holder.meChatContainer
        val botChatContainer = holder.partnerChatContainer
        val usrChatSpeakBtn = holder.meChatSpeak
        val botChatSpeakBtn = holder.partnerChatSpeak

        // Rows are recycled, so both containers get their visibility set on every bind; setting
        // only one would leave a recycled row showing both bubbles.
        if (isMe) {
            // show user's chat item
            usrChatContainer.visibility = View.VISIBLE
            botChatContainer.visibility = View.GONE

            // set user message to chat container
            holder.meChatText.text = content
            holder.meChatDate.text = dateFormat.format(date)

            // Listeners are rebuilt on each bind because the holder may now show a different item;
            // each one receives the holder, the item and a numeric code.
            holder.meChatCopy.setOnClickListener(GenericClickListener(holder, chatItem, 3))

            holder.meChatShare.setOnClickListener(MultiActionClickListener(2, holder, chatItem))

            usrChatSpeakBtn.setOnClickListener(ChatActionClickListener(holder, chatItem, position, 1))
        } else {
            // show bot's chat item
            usrChatContainer.visibility = View.GONE
            botChatContainer.visibility = View.VISIBLE

            // set bot message to chat container
            holder.partnerChatText.text = content
            holder.partnerChatDate.text = dateFormat.format(date)
            // A partner message that is not complete shows no copy, share or speak button, and the
            // explicit VISIBLE branch brings them back on a recycled row.
            val canBeSpoken = chatMessage.isComplete

            holder.partnerChatCopy.visibility = if (canBeSpoken) View.VISIBLE else View.GONE
            holder.partnerChatCopy.setOnClickListener(ClickActionListener(holder, chatItem, 4))

            holder.partnerChatShare.visibility = if (canBeSpoken) View.VISIBLE else View.GONE
            holder.partnerChatShare.setOnClickListener(ShareChatClickListener(holder, chatItem, 1))

            botChatSpeakBtn.visibility = if (canBeSpoken) View.VISIBLE else View.GONE
            holder.partnerChatSpeak.setOnClickListener(ChatItemClickListener(holder, chatItem, position, 1))
        }

        // Runs after either branch, so both speak buttons, including the hidden one, get the
        // background that matches isSameLanguage.
        if (chatItem.isSameLanguage) {
            usrChatSpeakBtn.setBackgroundResource(R.drawable.transl_speak_me_active)
            holder.partnerChatSpeak.setBackgroundResource(R.drawable.transl_speak_partner_active)
        } else {
            usrChatSpeakBtn.setBackgroundResource(R.drawable.transl_speak_me)
            holder.partnerChatSpeak.setBackgroundResource(R.drawable.transl_speak_partner)
        }
    }

    /**
     * Holds both bubbles' views, found once at creation, plus the shared formatter, tracker and
     * callback, which any code given the holder can reach.
     */
    class ChatViewHolder(
        v: View,
        val dateFormat: SimpleDateFormat,
        val eventTracker: EventTracker,
        val itemClickListener: ItemClickListener
    ) : RecyclerView.ViewHolder(v) {

        val meChatContainer: ViewGroup = v.findViewById(R.id.chatMe)
        val meChatText: TextView = v.findViewById(R.id.chatMeText)
        val meChatDate: TextView = v.findViewById(R.id.chatMeDate)
        val meChatCopy: ImageView = v.findViewById(R.id.chatMeCopy)
        val meChatShare: ImageView = v.findViewById(R.id.chatMeShare)
        val meChatSpeak: ImageView = v.findViewById(R.id.chatMeSpeak)

        val partnerChatContainer: ViewGroup = v.findViewById(R.id.chatPartner)
        val partnerChatText: TextView = v.findViewById(R.id.chatPartnerText)
        val partnerChatDate: TextView = v.findViewById(R.id.chatPartnerDate)
        val partnerChatCopy: ImageView = v.findViewById(R.id.chatPartnerCopy)
        val partnerChatShare: ImageView = v.findViewById(R.id.chatPartnerShare)
        val partnerChatSpeak: ImageView = v.findViewById(R.id.chatPartnerSpeak)

    }

    /**
     * FragmentItemClickListener implements this by launching speakItem, which uses the position as
     * the utterance id.
     */
    interface ItemClickListener {
        fun onTextToSpeechItemClick(position: Int, message: String)
    }

}
