/*
 * Reads the stored displayNo integer once from user preferences. A missing value comes back as 1,
 * not 0.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DisplayNoQuery(private val repository: UserRepository) {
    suspend fun execute(): Int {
        return with(repository) { context.dataStore }.data.map { it[intPreferencesKey("displayNo")] }
            .first() ?: 1;
    }
}
