package app.chat.model

import model.Topic
import java.util.Date

/**
 * A stored chat room: its row id, the roomId its messages are stored under, and its topic.
 */
data class ChatSession(
    val id: Int,
    val roomId: String,
    val topic: Topic,
    val name: String,
    val createdAt: Date,
    val updatedAt: Date,
)
