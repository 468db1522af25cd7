/*
 * Resends the user's most recent message by finding the last user chat in state and launching
 * retryUserChat for it on the activity's lifecycle scope; with no user message it does nothing.
 */
package com.obrino

import androidx.lifecycle.lifecycleScope
import kotlin.Function0
import kotlinx.coroutines.launch

internal class ResendLastMessageAction(private val activity: ChatActivity) :
    Function0<Unit> {
    override fun invoke() {
        val userChat = activity.viewModel.state.value.chats.findLast { it.isUser }
        userChat?.let { chat ->
            activity.lifecycleScope.launch {
                activity.retryUserChat(chat)
            }
        }
    }
}
