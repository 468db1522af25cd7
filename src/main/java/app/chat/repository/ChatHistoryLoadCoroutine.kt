package app.chat.repository

import model.ChatMessage
import java.util.Date

suspend fun ChatRepository.loadChatHistory(roomId: String): List<ChatMessage> {
    val entities = chatDao.getChatsByRoomId(roomId)
    return entities.map {
        // Messages read from storage were saved complete, so isComplete is always true here.
        ChatMessage(
            id = it.chatId,
            text = it.message,
            isUser = it.isUser,
            date = Date(it.createdAt),
            isComplete = true
        )
    }
}
