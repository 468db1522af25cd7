package app.chat.repository

import model.ChatMessage
import java.util.Date

suspend fun ChatRepository.loadChatHistory(roomId: String): List<ChatMessage> {
    val entities = chatDao.getChatsByRoomId(roomId)
    return entities.map {
        // Messages read from storage were saved complete, so isFinished is always true here.
        ChatMessage(
            chatId = it.chatId,
            message = it.message,
            isUser = it.isUser,
            createdAt = Date(it.createdAt),
            isFinished = true
        )
    }
}
