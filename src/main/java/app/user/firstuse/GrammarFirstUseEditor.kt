/*
 * Transform for DataStore edit that sets the boolean key GrammarFirstUse to false, whatever it
 * held before; running it again changes nothing.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

class GrammarFirstUseEditor : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[booleanPreferencesKey("GrammarFirstUse")] = false
    }
}
