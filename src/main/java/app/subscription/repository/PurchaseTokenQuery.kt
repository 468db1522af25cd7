/*
 * Reads the stored purchase token once from the repository's preferences data. Collecting the
 * wrapped flow passes every upstream snapshot through a collector that looks up the purchase token
 * string key and emits it, possibly null.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class PurchaseTokenQuery (private val repository: SubscriptionRepository) {
    /**
     * Only the first snapshot is read, and an absent key becomes an empty string, so callers
     * cannot tell a missing token from an empty one.
     */
    suspend operator fun invoke(): String =
        repository.dataStore.data.toPurchaseToken().first() ?: ""
}

// Maps each preferences snapshot to the stored purchase token.
private fun Flow<Preferences>.toPurchaseToken(): Flow<String?> =
    object : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            this@toPurchaseToken.collect(PurchaseTokenCollector(collector))
        }
    }

private class PurchaseTokenCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[stringPreferencesKey("purchase_token")])
    }
}
