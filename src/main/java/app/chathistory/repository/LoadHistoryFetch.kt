package app.chathistory.repository

import app.chathistory.ChatHistory

/**
 * Reads the history, newest message first: every message for a blank query, otherwise the
 * messages containing the query.
 */
class LoadHistoryFetch(
    private val query: String,
    private val repository: ChatHistoryRepository,
) {
    suspend operator fun invoke(): List<ChatHistory> =
        if (query.isBlank()) repository.chatDao.getRecentChats()
        else repository.chatDao.searchChats("%$query%")
}
