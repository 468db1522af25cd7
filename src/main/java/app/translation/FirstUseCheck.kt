package app.translation

import app.user.firstuse.SttFirstUseQuery
import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Tells whether speech input is used for the first time.
 */
class FirstUseCheck(private val viewModel: TranslationViewModel) : suspend CoroutineScope.() -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = SttFirstUseQuery(viewModel.userRepository)()
}
