package app.chat.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room assigns the id when it is 0 at insert, because autoGenerate is set.
 */
@Entity(tableName = "ai_friend_chat")
data class LorvaRioChatEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val roomId: String,
    val chatId: String,
    val message: String,
    val isUser: Boolean,
    val createdAt: Long,
)
