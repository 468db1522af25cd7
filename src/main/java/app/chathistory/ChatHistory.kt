/*
 * Chat-history record for one room, whose Room-ignored isSelected field is always null here.
 * Equality compares every field, while hashing uses only the room id.
 */
package app.chathistory

import androidx.room.Ignore

data class ChatHistory(
        val chatRoomId: String,
        val title: String?,
        val message: String,
        val topicId: String?,
        val updatedAt: Long,
) {
    @Ignore val isSelected: Boolean? = null

    /**
     * Equal objects always share a room id, so the id-only hash stays consistent with this check.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChatHistory) return false
        return chatRoomId == other.chatRoomId &&
                isSelected == other.isSelected &&
                title == other.title &&
                message == other.message &&
                topicId == other.topicId &&
                updatedAt == other.updatedAt
    }

    // Only the room id contributes to the hash.
    override fun hashCode(): Int = chatRoomId.hashCode() * 31

    override fun toString(): String =
        "ChatHistory(chatRoomId=$chatRoomId, isSelected=$isSelected, title=$title, message=$message, topicId=$topicId, updatedAt=$updatedAt)"
}
