/*
 * Runs RequestTimeoutCoroutine for the given ChatConfigManager on the IO dispatcher and returns
 * whatever it returns.
 */
package app.remote.headers

import config.ChatConfigManager
import config.RequestTimeoutCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OkHttpTimeoutCoroutine(
    private val repository: ChatConfigManager
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
       RequestTimeoutCoroutine(repository)()
    }
}
