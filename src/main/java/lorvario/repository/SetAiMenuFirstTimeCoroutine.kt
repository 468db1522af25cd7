/*
 * Writes the "ai_menu_first_time" flag that IsAiMenuFirstTimeCoroutine reads, inside a DataStore
 * edit transaction.
 */
package lorvario.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

class SetAiMenuFirstTimeCoroutine(
    private val repository: AiFriendsRepository,
    private val enabled: Boolean
) {
    suspend operator fun invoke() =
        repository.getDataStore(repository.context).edit { prefs ->
            SetAiMenuFirstTimeEdit(enabled).invoke(prefs)
        }

    /**
     * Performs the single key assignment on the mutable preferences passed in by edit.
     */
    private class SetAiMenuFirstTimeEdit(private val enabled: Boolean) {
        operator fun invoke(preferences: MutablePreferences) {
            preferences[booleanPreferencesKey("ai_menu_first_time")] = enabled
        }
    }
}
