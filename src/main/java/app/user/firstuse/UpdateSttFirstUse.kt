package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateSttFirstUse(private val repository: UserRepository) {
    /**
     * Each call writes the same false value under SSTFirstUse, so repeats change nothing.
     */
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(SttFirstUseEditor())
    }
}
