package app.user.firstuse

import kotlinx.coroutines.flow.first

class TranslationResponseReader(private val repository: UserRepository) {
    /**
     * Reads only the first snapshot DataStore emits, so later changes are not seen.
     */
    suspend fun read(): Boolean {
        // An unset key reads as true
        return PreferenceBooleanFlow(repository.getDataStore(repository.context).data).first() ?: true
    }
}
