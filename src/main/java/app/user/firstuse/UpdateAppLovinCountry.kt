/*
 * Writes the country string to the repository's DataStore through AppLovinCountryEditor. update
 * suspends until the edit is stored, then returns the new Preferences.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class UpdateAppLovinCountry(private val repository: UserRepository, private val appLovinCountry: String) {
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(AppLovinCountryEditor(appLovinCountry))
    }
}
