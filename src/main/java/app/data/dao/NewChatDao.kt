/*
 * Room DAO over new_chat that stores messages in bulk, reads one room's thread, and builds history
 * rows by joining each message to its room for topic and title. Search and recent listing share
 * the same projection into ChatHistory.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chathistory.ChatHistory
import app.data.entity.NewChatEntity

@Dao
interface NewChatDao {

    // Insert List
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<NewChatEntity>)

    /**
     * Oldest first, so the list reads in conversation order.
     */
    @Query("SELECT * FROM new_chat WHERE roomId = :roomId ORDER BY createdAt ASC")
    suspend fun getChatsByRoomId(roomId: String): List<NewChatEntity>

    /**
     * One history row per message, not per room; the LEFT JOIN keeps messages whose room row is
     * missing, leaving topicId and title null.
     */
    @Query("SELECT n.roomId as chatRoomId, n.message, n.createdAt as updatedAt, r.topicId, r.name as title FROM new_chat as n LEFT JOIN room as r ON n.roomId = r.roomId ORDER BY n.createdAt DESC")
    suspend fun getRecentChats(): List<ChatHistory>

    /**
     * The keyword is used as the LIKE pattern as given, so callers add % wildcards for a substring
     * match.
     */
    @Query("SELECT n.roomId as chatRoomId, n.message, n.createdAt as updatedAt, r.topicId, r.name as title FROM new_chat as n LEFT JOIN room as r ON n.roomId = r.roomId  WHERE message LIKE :keyword ORDER BY n.createdAt DESC")
    suspend fun searchChats(keyword: String): List<ChatHistory>

    @Query("DELETE FROM new_chat WHERE roomId in (:ids)")
    suspend fun deleteByRoomIds(ids: List<String>)

    /**
     * Returns any non-user message; with no ORDER BY, which one is not fixed.
     */
    @Query("SELECT * FROM new_chat WHERE isUser != 1 LIMIT 1")
    suspend fun getFirstBotChat(): NewChatEntity?
}
