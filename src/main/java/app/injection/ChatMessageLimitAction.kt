package app.injection

import com.obrino.ChatActivity

class ChatMessageLimitAction(private val activity: ChatActivity) : () -> Unit {
    override fun invoke() {
        // The paywall's source is "Chat_" plus the topic id ("general" without a topic).
        val chatId = activity.topicId
        activity.subscriptionManager.showPaywall(activity, "MessageLimit", false, "Chat_$chatId")
    }
}
