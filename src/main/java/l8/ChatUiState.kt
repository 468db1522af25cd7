package l8

import model.ChatMessage

/**
 * State of the writer chat: its messages, whether a reply is being written or failed, the free
 * fairy tales left and whether the user subscribed. The limit banner shows once the free ones are
 * used up, until its close button is tapped.
 */
data class ChatUiState(
    val isLoading: Boolean = false,
    val messages: List<ChatMessage> = emptyList(),
    val isTyping: Boolean = false,
    val isError: Boolean = false,
    val remaining: Int = 1,
    val isPaid: Boolean = false,
    val timerClosed: Boolean = false,
) {
    val limitReached: Boolean get() = remaining <= 0 && !isPaid
    val showTimer: Boolean get() = limitReached && !timerClosed
}
