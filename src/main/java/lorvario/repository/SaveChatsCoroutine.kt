/*
 * Converts chat messages into database rows for one room and inserts them in one DAO call, keeping
 * each message's id, text, sender flag and epoch-millisecond time.
 */
package lorvario.repository

import app.chat.data.LorvaRioChatEntity
import model.ChatMessage

class SaveChatsCoroutine(
    private val repository: AiFriendsRepository,
    private val chats: List<ChatMessage>,
    private val sessionId: String
) {
    suspend operator fun invoke() {
        repository.lorvaRioChatDao.insertMessages(chats.map {
            LorvaRioChatEntity(
                id = 0,
                roomId = sessionId,
                chatId = it.id,
                message = it.text,
                isUser = it.isUser,
                createdAt = it.date.time
            )
        })
    }
}
