package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateTtsFirstUse(private val repository: UserRepository) {
    /**
     * Only clears the flag, and nothing in this class writes true back.
     */
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(TtsFirstUseEditor())
    }
}
