package app.user.firstuse

import androidx.datastore.preferences.core.PreferencesKeys
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The key must match ResetAiFriendsChatFirstUse exactly, or its write goes unseen and this keeps
 * returning true.
 */
class AiFriendsChatFirstUseQuery(private val repository: UserRepository) {

    // Counts as first use until the flag has been stored.
    suspend operator fun invoke(): Boolean =
        repository.getDataStore(repository.context).data
            .map { prefs -> prefs[PreferencesKeys.booleanKey("ai_friends_chat_first_use")] }
            .first() ?: true
}
