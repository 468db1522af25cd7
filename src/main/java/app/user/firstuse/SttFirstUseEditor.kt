/*
 * Transform for DataStore edit that sets the boolean key SSTFirstUse to false, whatever it held
 * before; running it again changes nothing.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

class SttFirstUseEditor : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[booleanPreferencesKey("SSTFirstUse")] = false
    }
}
