package app.chathistory

/**
 * Generated equals compares every field. A hash from chatRoomId alone stays consistent with it.
 */
data class ChatHistoryGrouped(
    val chatRoomId: String,
    val isSelected: Boolean,
    val title: String?,
    val firstMessage: String,
    val lastMessage: String,
    val topicId: String?,
    val updatedAt: Long
) {
    // Only the room id contributes to the hash.
    override fun hashCode(): Int = chatRoomId.hashCode() * 31
}
