/*
 * Room data-access interface that deletes every chat row belonging to one room.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ChatLocalSource {
    @Query("DELETE FROM chat WHERE roomId = :roomId")
    suspend fun deleteByRoomId(roomId: String)
}
