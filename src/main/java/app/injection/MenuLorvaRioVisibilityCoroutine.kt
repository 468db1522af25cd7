/*
 * Shows the AI friend tab badge only when IsAiMenuFirstTimeCoroutine returns true. The repository
 * check runs on the IO dispatcher, and the badge is set on the caller's context once it returns.
 */
package app.injection

import android.view.View
import com.obrino.MenuActivity
import lorvario.repository.IsAiMenuFirstTimeCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MenuLorvaRioVisibilityCoroutine(private val activity: MenuActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        val badge = activity.binding.lorvaRioBadge
        val aiFriendsRepository = activity.aiFriendsRepository
        badge.visibility = if (withContext(Dispatchers.IO) { IsAiMenuFirstTimeCoroutine(aiFriendsRepository)() }) View.VISIBLE else View.GONE
    }
}
