package app.translation

import app.user.firstuse.SttFirstUseQuery
import com.obrino.screen.translation.TranslationViewModel

/**
 * Tells whether speech input is used for the first time.
 */
class FirstUseCheck(private val viewModel: TranslationViewModel) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = SttFirstUseQuery(viewModel.userRepository)()
}
