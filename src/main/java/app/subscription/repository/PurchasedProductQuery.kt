/*
 * Reads the stored purchased product string once from the repository's preferences data. The
 * custom flow forwards collection upstream, and a collector maps each snapshot to the value under
 * the purchased product key.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class PurchasedProductQuery (private val repository: SubscriptionRepository) {
    /**
     * first() ends collection after one snapshot, and a missing key falls back to an empty string.
     */
    suspend operator fun invoke(): String =
        repository.dataStore.data.toPurchasedProduct().first() ?: ""
}

// Maps each preferences snapshot to the stored purchased product.
private fun Flow<Preferences>.toPurchasedProduct(): Flow<String?> =
    object : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            this@toPurchasedProduct.collect(PurchasedProductCollector(collector))
        }
    }

private class PurchasedProductCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A Preferences lookup returns null for an absent key rather than throwing, which lets the
        // caller supply the default.
        collector.emit(value[stringPreferencesKey("purchased_product")])
    }
}
