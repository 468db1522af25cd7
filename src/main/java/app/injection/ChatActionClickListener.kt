/*
 * Handles a speak tap on a chat row by casting the holder according to adapterType and handing the
 * message text and position to that holder's speech handler; a holder of the other class throws
 * ClassCastException.
 */
package app.injection

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.ChatItem
import com.obrino.screen.translation.fragments.ChatAdapter as TranslationChatAdapter

class ChatActionClickListener(val holder: RecyclerView.ViewHolder,
                              val chat: ChatItem,
                              val itemPosition: Int,
                              val adapterType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(adapterType){
            // The two handlers take the same values in opposite order: text then position here,
            // position then text in the other branch.
            0 -> {
                (holder as ChatAdapter.ChatViewHolder).onSpeakClick(chat.message.text, itemPosition)
            }
            else -> {
                (holder as TranslationChatAdapter.ChatViewHolder).itemClickListener.onTextToSpeechItemClick(itemPosition, chat.message.text)
            }
        }
    }
}
