/*
 * Returns one friend's stored messages from the room with that friend's id, or, when the room is
 * empty, builds a single non-user greeting from a string resource, saves it and returns it. The
 * greeting is saved under the same id that is queried, so later calls find it and add no second
 * greeting.
 */
package lorvario.repository

import app.lorvario.LorvaRio
import model.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.UUID

class LoadChatHistoryCoroutine(
    private val repository: AiFriendsRepository,
    private val lorvaRio: LorvaRio
) {
    suspend operator fun invoke(): List<ChatMessage> {
        val entities = repository.lorvaRioChatDao.getMessagesByRoomId(lorvaRio.id)
        val list = entities.map { entity ->
            ChatMessage(
                entity.chatId,
                entity.message,
                entity.isUser,
                Date(entity.createdAt),
                true
            )
        }
        return list.ifEmpty {
            // No history yet: start with the friend's greeting and persist it
            val msgList = listOf(
                ChatMessage(
                    UUID.randomUUID().toString(),
                    repository.context.getString(lorvaRio.firstChat),
                    false,
                    Date(),
                    true
                )
            )
            withContext(Dispatchers.IO) {
                // Rows are written through the DAO on the IO dispatcher.
                SaveChatsCoroutine(repository, msgList, lorvaRio.id).invoke()
            }
            msgList
        }
    }
}
