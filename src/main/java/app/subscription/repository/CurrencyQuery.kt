/*
 * Reads the stored currency once from the repository's preferences data. The extension builds a
 * flow whose collectors are wrapped, so each preferences snapshot is turned into the string under
 * the currency key before it is passed on.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class CurrencyQuery (private val repository: SubscriptionRepository) {
    /**
     * No default is applied here, so null means no currency has been stored.
     */
    suspend operator fun invoke(): String? =
        repository.dataStore.data.toCurrency().first()
}

// Maps each preferences snapshot to the stored currency.
private fun Flow<Preferences>.toCurrency(): Flow<String?> =
    object : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            this@toCurrency.collect(CurrencyCollector(collector))
        }
    }

private class CurrencyCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[stringPreferencesKey("currency")])
    }
}
