package app.user.firstuse

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit

/**
 * Stores false, so AiFriendsChatFirstUseQuery then returns false instead of its true default.
 */
class ResetAiFriendsChatFirstUse(private val repository: UserRepository) {

    suspend operator fun invoke() =
        repository.getDataStore(repository.context).edit {
            it[PreferencesKeys.booleanKey("ai_friends_chat_first_use")] = false
        }
}
