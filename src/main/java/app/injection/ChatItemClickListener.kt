/*
 * Routes a tap on a chat row to speech: the holder, item and position captured at construction
 * decide the call, and the clicked view v is ignored.
 */
package app.injection

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.ChatItem
import com.obrino.screen.translation.fragments.ChatAdapter as TranslationChatAdapter

class ChatItemClickListener(val holder: RecyclerView.ViewHolder,
                            val chat: ChatItem,
                            val itemPosition: Int,
                            val adapterType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0: chat screen holder, anything else: translation screen holder
        when (adapterType) {
            // Argument order differs between branches: onSpeakClick takes text then position,
            // onTextToSpeechItemClick takes position then text.
            0 -> {
                (holder as ChatAdapter.ChatViewHolder).onSpeakClick(chat.message.text, itemPosition)
            }
            else -> {
                (holder as TranslationChatAdapter.ChatViewHolder).itemClickListener.onTextToSpeechItemClick(itemPosition, chat.message.text)
            }
        }
    }
}
