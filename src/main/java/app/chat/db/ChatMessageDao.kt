/*
 * Room data access for chat messages: reads one room's messages oldest first, and bulk-inserts
 * messages, replacing any row whose key already exists.
 */
package app.chat.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chat.data.LorvaRioChatEntity

@Dao
interface ChatMessageDao {

    @Query("SELECT * FROM ai_friend_chat WHERE roomId = :roomId ORDER BY createdAt ASC")
    suspend fun getMessagesByRoomId(roomId: String): List<LorvaRioChatEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<LorvaRioChatEntity>)
}
