/*
 * Reads the "onboarding" flag from the first snapshot of the DataStore's data flow, so the call
 * returns once rather than observing changes; an unset key means false.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.CoroutineScope

class SkipOnboardingAction(private val repository: UserRepository) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = invoke()
    suspend operator fun invoke(): Boolean {
        return repository.getDataStore(repository.context).data.map { preferences ->
            preferences[booleanPreferencesKey("onboarding")]
        }.first() ?: false
    }
}
