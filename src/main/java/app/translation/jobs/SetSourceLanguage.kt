/*
 * Selects the listed language with the given code as source, rebuilds the prompt from its name and
 * the current target's name, and clears the messages.
 */
package app.translation.jobs

import com.obrino.R
import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.flow.update

class SetSourceLanguage(
    private val viewModel: TranslationViewModel,
    private val languageCode: String
) {
    suspend operator fun invoke() {
        with(viewModel) {
            val source = mutableUiState.value.languages.find { it.languageCode == languageCode }
            // An unknown code leaves the state and prompt unchanged.
            if (source != null) {
                prompt = context.getString(R.string.chat_translator_message, source.name, mutableUiState.value.targetLanguage.name)
                mutableUiState.update { it.copy(messages = emptyList(), sourceLanguage = source) }
            }
        }
    }
}
