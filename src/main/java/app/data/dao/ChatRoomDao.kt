/*
 * Room DAO for the room table, keyed by roomId: single lookup, insert that replaces on conflict,
 * update, and bulk delete by a list of ids.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.data.entity.RoomEntity

@Dao
interface ChatRoomDao {

    @Update
    suspend fun updateRoom(room: RoomEntity)

    @Query("DELETE FROM room WHERE roomId in (:roomIds)")
    suspend fun deleteRooms(roomIds: List<String>)

    /**
     * Returns null when no room has this id.
     */
    @Query("SELECT * FROM room WHERE roomId = :roomId LIMIT 1")
    suspend fun getRoomById(roomId: String): RoomEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRoom(entity: RoomEntity)
}
