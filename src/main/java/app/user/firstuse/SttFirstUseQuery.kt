package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Takes one snapshot with first(), so callers won't see later changes to "SSTFirstUse".
 */
class SttFirstUseQuery(private val repository: UserRepository) {

    // Counts as first use until the flag has been stored.
    suspend operator fun invoke(): Boolean =
        repository.getDataStore(repository.context).data
            .map { prefs -> prefs[booleanPreferencesKey("SSTFirstUse")] }
            .first() ?: true
}
