/*
 * Records that onboarding was skipped by writing true under the "onboarding" key of the
 * repository's DataStore; SkipOnboardingAction later reads that same key.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

/**
 *  Marks onboarding as skipped
 */
class SaveSkipOnboardingAction(private val repository: UserRepository) {
    suspend operator fun invoke(): Preferences {
        return repository.getDataStore(repository.context).edit {
            it[booleanPreferencesKey("onboarding")] = true
        }
    }
}
