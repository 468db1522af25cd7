/*
 * Stores a session number under "session_no_ai_<friendId>", the key GetModelSessionNoCoroutine
 * reads, so each friend id keeps its own value. Writing again for the same id replaces the earlier
 * number.
 */
package lorvario.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

class SetModelSessionNoCoroutine(
    private val repository: AiFriendsRepository,
    private val friendId: String,
    private val sessionNo: Int
) {
    suspend operator fun invoke() =
        repository.getDataStore(repository.context).edit { prefs ->
            SetModelSessionNoEdit(friendId, sessionNo).invoke(prefs)
        }

    /**
     * Does the key assignment inside the edit transaction; for friend id "a" the key is
     * "session_no_ai_a".
     */
    private class SetModelSessionNoEdit(
        private val friendId: String,
        private val sessionNo: Int
    ) {
        operator fun invoke(preferences: MutablePreferences) {
            preferences[intPreferencesKey("session_no_ai_$friendId")] = sessionNo
        }
    }
}
