package app.translation.jobs

import com.obrino.R
import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.flow.update

/**
 * Swaps source and target languages.
 */
class SwapLanguage(
    private var viewModel: TranslationViewModel
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        with(viewModel) {
            // Source and target are read once here; the update writes these snapshot values, not
            // ones read inside the lambda.
            val currState = mutableUiState.value
            val source = currState.sourceLanguage
            val target = currState.targetLanguage
            mutableUiState.update {
                it.copy(
                    targetLanguage = source,
                    sourceLanguage = target
                )
            }
            // The prompt follows the new direction, and the pair is stored for the next visit.
            prompt = context.getString(R.string.chat_translator_message, target.name, source.name)
            translationRepository.saveLanguages(target, source)
        }
    }
}
