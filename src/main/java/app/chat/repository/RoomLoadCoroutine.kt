/*
 * Rebuilds a ChatSession from the stored room row, and returns null when no row matches roomId.
 */
package app.chat.repository

import app.chat.model.ChatSession
import java.util.Date

suspend fun ChatRepository.getRoom(roomId: String): ChatSession? {
    val entity = roomDao.getRoomById(roomId) ?: return null
    // A topicId that matches no known topic falls back to defaultTopic instead of failing.
    val topic =
        topics.firstOrNull { it.id == entity.topicId }
            ?: defaultTopic
    return ChatSession(
        id = entity.id,
        roomId = entity.roomId,
        topic = topic,
        name = entity.name,
        createdAt = Date(entity.createdAt),
        updatedAt = Date(entity.updatedAt)
    )
}
