package app.user.firstuse

import kotlinx.coroutines.flow.first

class TranslationResponseReader(private val repository: UserRepository) {
    /**
     * Reads only the first snapshot DataStore emits, so later changes are not seen.
     */
    suspend fun read(): Boolean {
        val dataStore = repository.getDataStore(repository.context).data
        // An unset key reads as true
        return PreferenceBooleanFlow(dataStore).first() ?: true
    }
}
