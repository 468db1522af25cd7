/*
 * Reads the "ai_menu_first_time" flag from the first preferences snapshot, defaulting to true when
 * no value has been written yet.
 */
package lorvario.repository

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class IsAiMenuFirstTimeCoroutine(private val repository: AiFriendsRepository) {
    suspend operator fun invoke() =
        repository.getDataStore(repository.context).data
            .map { preferences -> preferences[booleanPreferencesKey("ai_menu_first_time")] }
            .first() ?: true
}
