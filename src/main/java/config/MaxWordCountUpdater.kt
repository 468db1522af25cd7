/*
 * Writes maxWordCount under the int key "maxWordCount" in the manager's preferences DataStore and
 * returns the Preferences snapshot that edit gives back.
 */
package config

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit

class MaxWordCountUpdater(
    private val manager: ChatConfigManager,
    private val maxWordCount: Int,
) {

    suspend operator fun invoke(): Preferences {
        val dataStore = manager.getDataStore(manager.context)
        return dataStore.edit { it[intPreferencesKey("maxWordCount")] = maxWordCount }
    }

}
