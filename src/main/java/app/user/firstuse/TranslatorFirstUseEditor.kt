/*
 * Transform for DataStore edit that sets the boolean key translation to false, whatever it held
 * before; running it again changes nothing.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

class TranslatorFirstUseEditor : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[booleanPreferencesKey("translation")] = false
    }
}
