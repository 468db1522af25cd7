package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateGrammarFirstUse(private val repository: UserRepository) {
    /**
     * Sets GrammarFirstUse to false, and calling it again leaves the same state.
     */
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(GrammarFirstUseEditor())
    }
}
