/*
 * Saves the currency string in the repository's preferences store; the value is written as given,
 * with no validation.
 */
package app.subscription.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

internal class SetCurrencyLambda(private val repository: SubscriptionRepository, private val currency: String) {
    suspend operator fun invoke(): Preferences {
        val dataStore = repository.dataStore
        // Returns the persisted snapshot after this edit.
        return dataStore.edit { mutablePreferences ->
            mutablePreferences[stringPreferencesKey("currency")] = currency
        }
    }
}
