/*
 * Transform for DataStore edit that stores the constructor's country string under the string key
 * appLovinCountry, replacing any earlier value.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

class AppLovinCountryEditor(private val appLovinCountry: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[stringPreferencesKey("appLovinCountry")] = appLovinCountry
    }
}
