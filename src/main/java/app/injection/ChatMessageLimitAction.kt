package app.injection

import com.obrino.ChatActivity

class ChatMessageLimitAction(private val activity: ChatActivity) : () -> Unit {
    override fun invoke() {
        // A null chatId falls back to defaultChatId. The label is then "Chat_" plus that id.
        val chatId = activity.chatId() ?: activity.defaultChatId()
        activity.analytics().logEvent(activity, "MessageLimit", false, "Chat_$chatId")
    }
}
