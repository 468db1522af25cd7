/*
 * Defines the Room table room, where each row ties a roomId to a topicId and a name, with created
 * and updated times.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "room")
data class RoomEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val roomId: String,
    val topicId: String,
    val name: String,
    val createdAt: Long,
    val updatedAt: Long,
)
