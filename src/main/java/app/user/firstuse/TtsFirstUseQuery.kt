package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Renaming "TTSFirstUse" orphans already stored flags, so every user would read as first use
 * again.
 */
class TtsFirstUseQuery(private val repository: UserRepository) {

    // Counts as first use until the flag has been stored.
    suspend operator fun invoke(): Boolean =
        repository.getDataStore(repository.context).data
            .map { prefs -> prefs[booleanPreferencesKey("TTSFirstUse")] }
            .first() ?: true
}
