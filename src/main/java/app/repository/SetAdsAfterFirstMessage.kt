/*
 * Sets the ads_after_first_message preference to true in the repository context's DataStore;
 * repeated calls leave it true.
 */
package app.repository

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

class SetAdsAfterFirstMessage(
    private val repository: AppRepository
) {
    suspend operator fun invoke() = with(repository) { context.dataStore }.edit { globalPreferences ->
        globalPreferences[booleanPreferencesKey("ads_after_first_message")] = true
    }
}
