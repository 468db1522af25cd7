/*
 * Reads the "translation" boolean from the first preferences snapshot and returns true when the
 * key was never written, unlike the false default for onboarding.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TranslatorFirstUseAction(private val repository: UserRepository) {
    suspend operator fun invoke(): Boolean {
        return repository.getDataStore(repository.context).data.map { preferences ->
            preferences[booleanPreferencesKey("translation")]
        }.first() ?: true
    }
}
