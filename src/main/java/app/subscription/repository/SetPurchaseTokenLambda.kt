/*
 * Saves the purchase token string in the repository's preferences store, overwriting any token
 * stored earlier under the same key.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

internal class SetPurchaseTokenLambda(private val repository: SubscriptionRepository, private val purchaseToken: String) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // Returns the updated snapshot once persisted.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[stringPreferencesKey("purchase_token")] = purchaseToken
        }
    }
}
