/*
 * Sets translation to false in the repository's DataStore through TranslatorFirstUseEditor, then
 * returns the updated Preferences.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateTranslatorFirstUse(private val repository: UserRepository) {
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(TranslatorFirstUseEditor())
    }
}
