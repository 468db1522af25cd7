/*
 * Hands one source text and its translation to the view model's translation repository to be saved
 * as a pair.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel

class SaveTranslationResultHistory(
    private val viewModel: TranslationViewModel,
    private val sourceText: String,
    private val translatedText: String
) {
    suspend operator fun invoke() {
        with(viewModel) {
            translationRepository.saveResult(
                sourceText,
                translatedText
            )
        }
    }
}
