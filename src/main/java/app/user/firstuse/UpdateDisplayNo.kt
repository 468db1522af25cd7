/*
 * Saves displayNo to the repository's DataStore through DisplayNoEditor. update suspends until the
 * value is written, then returns the resulting Preferences.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateDisplayNo(private val repository: UserRepository, private val displayNo: Int) {
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(DisplayNoEditor(displayNo))
    }
}
