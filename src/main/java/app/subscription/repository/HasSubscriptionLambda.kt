/*
 * Reads the stored subscription flag once from the repository's preferences store, without
 * observing later writes.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class HasSubscriptionLambda(private val repository: SubscriptionRepository) {
    suspend operator fun invoke(): Boolean {
        val dataStore = repository.dataStore
        val hasSubscription = dataStore.data.map { preferences ->
            preferences[booleanPreferencesKey("has_subscription")]
        }.first()
        // A key that was never written maps to null, which reads as false here.
        return hasSubscription ?: false
    }
}
