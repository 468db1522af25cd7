/*
 * Saves a batch of chat messages for a room, then rewrites that room's row with the current time
 * as updatedAt. The other room fields are copied unchanged from the session.
 */
package app.chat.repository

import model.ChatMessage
import app.chat.model.ChatSession
import app.data.entity.NewChatEntity
import app.data.entity.RoomEntity
import java.util.Date

suspend fun ChatRepository.saveChats(chats: List<ChatMessage>, room: ChatSession) {
    chatDao.insertAll(chats.map {
        // Each message becomes a new row with id 0, and the message's own id is kept separately as
        // chatId.
        NewChatEntity(
            id = 0,
            roomId = room.roomId,
            chatId = it.id,
            message = it.text,
            isUser = it.isUser,
            createdAt = it.date.time
        )
    })

    roomDao.updateRoom(
        RoomEntity(
            id = room.id,
            roomId = room.roomId,
            topicId = room.topic.id,
            name = room.name,
            createdAt = room.createdAt.time,
            updatedAt = Date().time
        )
    )
}
