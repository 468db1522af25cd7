package app.chathistory.repository

import app.data.dao.ChatRoomDao
import app.data.dao.NewChatDao

/**
 * The saved chats as history: messages of the new_chat table joined with their room.
 */
class ChatHistoryRepository(
    val chatDao: NewChatDao,
    private val roomDao: ChatRoomDao,
) {
    /**
     * Removes the chats' messages and their rooms.
     */
    suspend fun deleteChats(roomIds: List<String>) {
        chatDao.deleteByRoomIds(roomIds)
        roomDao.deleteRooms(roomIds)
    }
}
