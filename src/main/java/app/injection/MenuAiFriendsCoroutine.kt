/*
 * Invokes SetAiMenuFirstTimeCoroutine with the activity's aiFriendsRepository and false on the IO
 * dispatcher, and suspends the caller until that call finishes.
 */
package app.injection

import lorvario.repository.SetAiMenuFirstTimeCoroutine
import com.obrino.MenuActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MenuAiFriendsCoroutine(private val menuActivity: MenuActivity) {
    suspend fun run() {
        menuActivity.aiFriendsRepository.let { repository ->
            withContext(Dispatchers.IO) { SetAiMenuFirstTimeCoroutine(repository, false)() }
        }
    }
}
