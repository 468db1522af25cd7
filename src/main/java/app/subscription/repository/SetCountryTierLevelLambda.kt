/*
 * Stores the country tier level in the repository's preferences store, overwriting any earlier
 * value under the same key.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

internal class SetCountryTierLevelLambda(private val repository: SubscriptionRepository, private val tierLevel: Int) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // Suspends until persisted and returns the updated snapshot.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[intPreferencesKey("country_tier_level")] = tierLevel
        }
    }
}
