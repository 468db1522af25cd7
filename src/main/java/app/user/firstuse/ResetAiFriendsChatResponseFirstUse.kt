package app.user.firstuse

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit

/**
 * Stores false, so AiFriendsChatResponseFirstUseQuery then returns false instead of its default.
 */
class ResetAiFriendsChatResponseFirstUse(private val repository: UserRepository) {

    suspend operator fun invoke() =
        repository.getDataStore(repository.context).edit {
            it[PreferencesKeys.booleanKey("ai_friends_chat_response_first")] = false
        }
}
