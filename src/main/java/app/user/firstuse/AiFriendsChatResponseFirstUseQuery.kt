/*
 * Reads "ai_friends_chat_response_first" from the user's preferences DataStore once, using only
 * the first snapshot; ResetAiFriendsChatResponseFirstUse later stores false there, which ends
 * first use.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.CoroutineScope

class AiFriendsChatResponseFirstUseQuery(private val repository: UserRepository) : suspend (CoroutineScope) -> Boolean {
    /**
     * The scope argument is unused; this only delegates to the no-argument invoke below.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = invoke()

    // Counts as first use until the flag has been stored.
    suspend operator fun invoke(): Boolean =
        repository.getDataStore(repository.context).data
            .map { prefs -> prefs[booleanPreferencesKey("ai_friends_chat_response_first")] }
            .first() ?: true
}
