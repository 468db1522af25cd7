/*
 * Saves the purchased product string in the repository's preferences store, replacing any earlier
 * value; callers get back the snapshot written.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

internal class SetPurchasedProductLambda(private val repository: SubscriptionRepository, private val purchasedProduct: String) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // A single edit, so the change is applied atomically.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[stringPreferencesKey("purchased_product")] = purchasedProduct
        }
    }
}
