package app.chathistory.repository

import app.chathistory.ChatHistory

/**
 * Reads the history, newest message first: every message for a blank query, otherwise the
 * messages containing the query; only the chats of characterName when it is set, else none of the
 * writer's ("ai_fairy").
 */
class LoadHistoryFetch(
    private val query: String,
    private val repository: ChatHistoryRepository,
    private val characterName: String = "",
) {
    suspend operator fun invoke(): List<ChatHistory> =
        (if (query.isBlank()) repository.chatDao.getRecentChats()
        else repository.chatDao.searchChats("%$query%"))
            .filter { if (characterName.isEmpty()) it.topicId != "ai_fairy" else it.topicId == characterName }
}
