/*
 * Sets TTSFirstUse to false in the repository's DataStore through TtsFirstUseEditor and returns
 * the updated Preferences.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class UpdateTtsFirstUse(private val repository: UserRepository) : suspend (CoroutineScope) -> Preferences? {
    /**
     * Lets the object be passed as a suspend block that takes a CoroutineScope. The scope is
     * ignored and the call goes straight to update.
     */
    override suspend fun invoke(scope: CoroutineScope): Preferences? = update()
    suspend fun update(): Preferences? {
        return repository.getDataStore(repository.context)
            .edit(TtsFirstUseEditor())
    }
}
