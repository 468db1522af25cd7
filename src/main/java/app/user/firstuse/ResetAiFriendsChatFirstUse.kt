/*
 * Ends AI friends chat first use by storing false under the key that AiFriendsChatFirstUseQuery
 * reads, so that query returns false from then on.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class ResetAiFriendsChatFirstUse(private val repository: UserRepository) : suspend (CoroutineScope) -> Preferences {
    /**
     * The scope is unused; the call returns the Preferences that edit produced.
     */
    override suspend fun invoke(scope: CoroutineScope): Preferences = invoke()

    suspend operator fun invoke() =
        repository.getDataStore(repository.context).edit {
            it[booleanPreferencesKey("ai_friends_chat_first_use")] = false
        }
}
