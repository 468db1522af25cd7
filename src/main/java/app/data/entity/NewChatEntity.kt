/*
 * Defines the Room table new_chat, with the same columns as chat but with roomId declared before
 * chatId.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "new_chat")
data class NewChatEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val roomId: String,
    val chatId: String,
    val message: String,
    val isUser: Boolean,
    val createdAt: Long,
)
