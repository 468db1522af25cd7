/*
 * Reads the stored review_dialog_show long once from user preferences. It returns 0 when the
 * dialog was never recorded as shown.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class LastReviewDialogShowQuery(private val repository: UserRepository) {
    suspend operator fun invoke(): Long {
        return with(repository) { context.dataStore }.data.map { it[longPreferencesKey("review_dialog_show")] }
            .first() ?: 0L;
    }
}
