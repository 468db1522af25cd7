/*
 * Writes proxyUrl under the string key "proxyUrl" in the manager's preferences DataStore and
 * returns the Preferences snapshot that edit gives back.
 */
package config

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit

class ProxyUrlUpdater(private val manager: ChatConfigManager, private val proxyUrl: String) {

    suspend operator fun invoke(): Preferences {
        val dataStore = manager.getDataStore(manager.context)
        return dataStore.edit { it[stringPreferencesKey("proxyUrl")] = proxyUrl }
    }

}
