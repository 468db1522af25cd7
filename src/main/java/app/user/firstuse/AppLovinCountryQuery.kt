/*
 * Reads the saved appLovinCountry string once from the repository's user preferences. It returns
 * an empty string if nothing was ever saved.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class AppLovinCountryQuery(private val repository: UserRepository) {
    suspend fun execute(): String{
        return with(repository) { context.dataStore }.data.map { it[stringPreferencesKey("appLovinCountry")] }.first() ?: "";
    }
}
