/*
 * Reads the int stored under "session_no_ai_<friendId>" from the first preferences snapshot,
 * returning null when nothing has been written.
 */
package lorvario.repository

import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class GetModelSessionNoCoroutine(
    private val repository: AiFriendsRepository,
    private val friendId: String
) {
    suspend operator fun invoke() =
        repository.getDataStore(repository.context).data
            .map { preferences -> preferences[intPreferencesKey("session_no_ai_$friendId")] }
            .first()
}
