/*
 * Reads the stored country tier level once from the repository's preferences data. A hand-written
 * flow wraps each downstream collector in a collector that reads the int key from every snapshot
 * it is given.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class CountryTierLevelQuery (private val repository: SubscriptionRepository) {
    /**
     * Takes only the first snapshot and then stops collecting, and a missing key yields null,
     * which is returned as 0.
     */
    suspend operator fun invoke(): Int =
        repository.dataStore.data.toCountryTierLevel().first() ?: 0
}

// Maps each preferences snapshot to the stored country tier level.
private fun Flow<Preferences>.toCountryTierLevel(): Flow<Int?> =
    object : Flow<Int?> {
        override suspend fun collect(collector: FlowCollector<Int?>) {
            this@toCountryTierLevel.collect(CountryTierLevelCollector(collector))
        }
    }

private class CountryTierLevelCollector(private val collector: FlowCollector<Int?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[intPreferencesKey("country_tier_level")])
    }
}
