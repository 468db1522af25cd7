package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row holds one message, tied to a conversation through roomId and chatId.
 */
@Entity(tableName = "chat")
data class ChatEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val chatId: String,
    val roomId: String,
    val message: String,
    val isUser: Boolean,
    val createdAt: Long,
)
