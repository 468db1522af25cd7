/*
 * Stores the given Long under the country tier level's updated-at key in the repository's
 * preferences store, replacing any previous value.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

internal class SetCountryTierLevelUpdatedAtLambda(private val repository: SubscriptionRepository, private val updatedAt: Long) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // Returns the snapshot after the edit is persisted.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[longPreferencesKey("country_tier_level_updated_at")] = updatedAt
        }
    }
}
