/*
 * Holds one immutable snapshot of the chat screen state; the chat extension functions replace it
 * through mutableState.update with copy, changing only the fields they set, such as chats,
 * isTyping and serverError.
 */
package chat.coroutines

import model.ChatMessage
import model.Topic

data class ChatState(
    val isLoading: Boolean = false,
    val isTyping: Boolean = false,
    val chatText: String = "",
    val topic: Topic? = null,
    val chats: List<ChatMessage> = emptyList(),
    val message: String = "",
    val isNewChatInitiated: Boolean = false,
    val configTTL: Int = -1,
    val messageLimitPerDay: Int = 0,
    val remainingMessageLimit: Int = 0,
    val slowNetworkIssue: Boolean = false,
    val networkGameover: Boolean = false,
    val serverError: Boolean = false,
    val tokens: Int = 0,
    val maxTokens: Int = 0,
    val showReviewDialog: Boolean = false,
    val rewardedAdsNeedLoad: Boolean = false,
    val inputText: String = "",
    val isNetworkIssue: Boolean = false,
    val isNoConnection: Boolean = false,
    val isError: Boolean = false,
    val isLorvaRio: Boolean = false,
    val isSelectingFriend: Boolean = false,
) {
    /**
     * Recomputed on each read; false when chats is empty or holds only non-user messages, such as
     * a lone placeholder.
     */
    val canRegenerate: Boolean get() = chats.any { it.isUser }
}
