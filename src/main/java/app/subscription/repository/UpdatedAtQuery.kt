/*
 * Reads once, from the repository's preferences data, the long stored under the country tier level
 * update key, defaulting to 0. Each snapshot collected through the custom flow is mapped by a
 * collector to that long before it is passed downstream.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class UpdatedAtQuery (private val repository: SubscriptionRepository) {
    suspend operator fun invoke(): Long =
        repository.dataStore.data.toUpdatedAt().first() ?: 0L
}

// Maps each preferences snapshot to the time the country tier level was last updated.
private fun Flow<Preferences>.toUpdatedAt(): Flow<Long?> =
    object : Flow<Long?> {
        override suspend fun collect(collector: FlowCollector<Long?>) {
            this@toUpdatedAt.collect(UpdatedAtCollector(collector))
        }
    }

private class UpdatedAtCollector(private val collector: FlowCollector<Long?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // This key is separate from the int key that holds the tier level itself, so the two
        // values are read and defaulted independently.
        collector.emit(value[longPreferencesKey("country_tier_level_updated_at")])
    }
}
