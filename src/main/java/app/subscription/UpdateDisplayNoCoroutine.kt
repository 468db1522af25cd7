/*
 * Constructs UpdateDisplayNo with the user repository and display number on the IO dispatcher, so
 * a suspend caller can do it off its own thread.
 */
package app.subscription

import app.user.firstuse.UpdateDisplayNo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateDisplayNoCoroutine(
    private val manager: SubscriptionManager,
    private val displayNo: Int
) {
    internal suspend fun invoke(): Any? {
        return withContext(Dispatchers.IO) {
            UpdateDisplayNo(
                manager.userRepository,
                displayNo
            )
        }
    }
}
