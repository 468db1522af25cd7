/*
 * Stores the current time as epoch milliseconds from Date().time under the "review_dialog_show"
 * long key, and returns the preferences as they stand after the edit.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import java.util.Date

/**
 *  Update last review dialog shown time to now
 */
class SetLastReviewDialogShowAction(private val repository: UserRepository) {
    suspend operator fun invoke(): Preferences {
        return repository.getDataStore(repository.context).edit {
            it[longPreferencesKey("review_dialog_show")] = Date().time
        }
    }
}
