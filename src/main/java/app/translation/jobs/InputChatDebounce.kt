/*
 * Debounced token count for the typed query: after 250 ms the token manager's count becomes
 * tokensInput, and cancelling during the delay skips the count.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlin.math.max

internal class InputChatDebounce(
    private val viewModel: TranslationViewModel,
    private val query: String,
) {
    suspend operator fun CoroutineScope.invoke() {
        delay(250)
        val tokens = viewModel.tokenManager.countTokens(query)
        viewModel.uiState.update {
            // Negative counts are clamped, so -1 shows as 0.
            it.copy(tokensInput = max(tokens, 0))
        }
    }
}
