/*
 * Writes the timeout, in seconds, under the long key "requestTimeoutSeconds" in the manager's
 * preferences DataStore and returns the Preferences snapshot that edit gives back.
 */
package config

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.edit

class RequestTimeoutUpdater(
    private val manager: ChatConfigManager,
    private val requestTimeoutSeconds: Long,
) {

    suspend operator fun invoke(): Preferences {
        val dataStore = manager.getDataStore(manager.context)
        return dataStore.edit { it[longPreferencesKey("requestTimeoutSeconds")] = requestTimeoutSeconds }
    }

}
