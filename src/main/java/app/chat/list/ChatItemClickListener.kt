/*
 * Click handler bound to one chat row; a click hands that row's chat to the holder's onClickAction
 * callback.
 */
package app.chat.list

import android.view.View
import app.chathistory.ChatHistoryGrouped

class ChatItemClickListener(
    val holder: ChatListAdapter.ChatViewHolder,
    val chat: ChatHistoryGrouped
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.onClickAction(chat)
    }
}
