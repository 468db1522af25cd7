/*
 * Saves the count given at construction under the "rewarded_ads_success_message" int key,
 * replacing any earlier value, and returns the updated preferences.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.CoroutineScope

/**
 *  Update success message rewarded ads count
 */
class SetSuccessMessageRewardedAdsCountAction(
    private val repository: UserRepository,
    private val successMessageCount: Int
) : suspend (CoroutineScope) -> Preferences {
    /**
     * Lets the action be passed as a suspend (CoroutineScope) -> Preferences; the scope is unused
     * and the call just delegates.
     */
    override suspend fun invoke(scope: CoroutineScope): Preferences = invoke()
    suspend operator fun invoke(): Preferences {
        return repository.getDataStore(repository.context).edit {
            it[intPreferencesKey("rewarded_ads_success_message")] = successMessageCount
        }
    }
}
