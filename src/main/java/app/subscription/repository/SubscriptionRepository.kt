package app.subscription.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class SubscriptionRepository(val context: Context) {
    /**
     * Each instance owns its own delegate, and DataStore fails when two stores are active for one
     * file.
     */
    private val Context.dataStore by preferencesDataStore(name = "subscription")
    internal val dataStore: DataStore<Preferences> get() = context.dataStore
}
