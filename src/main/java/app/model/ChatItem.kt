package app.model

import model.ChatMessage

/**
 * One row of a chat list: a message and its flag, which marks the message being spoken.
 */
data class ChatItem(
    val isSameLanguage: Boolean,
    val message: ChatMessage,
)
