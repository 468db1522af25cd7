/*
 * Transform for DataStore edit that stores the given number under the int key displayNo, replacing
 * any earlier value.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

class DisplayNoEditor(private val displayNo: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[intPreferencesKey("displayNo")] = displayNo
    }
}
