/*
 * Writes the subscription flag under the key that HasSubscriptionLambda and hasSubscriptionFlow
 * read.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

internal class SetHasSubscriptionLambda(private val repository: SubscriptionRepository, private val hasSubscription: Boolean) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // Once persisted, collectors of hasSubscriptionFlow receive the new value; the updated
        // snapshot is returned.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[booleanPreferencesKey("has_subscription")] = hasSubscription
        }
    }
}
