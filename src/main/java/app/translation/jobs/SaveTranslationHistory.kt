/*
 * Saves one chat message, with its source and target language codes, as a translation history
 * record through the view model's repository.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import translation.TranslationHistory
import model.ChatMessage

class SaveTranslationHistory(
    private val historyRecord: ChatMessage,
    private val sourceLanguageCode: String,
    private val targetLanguageCode: String,
    private val viewModel: TranslationViewModel
) {
    suspend operator fun invoke() {
        // Fills the record from the message id, text and epoch-millisecond date; the other two
        // fields get 0 and null.
        val record = TranslationHistory(
            0,
            historyRecord.id,
            sourceLanguageCode,
            targetLanguageCode,
            historyRecord.text,
            null,
            historyRecord.date.time
        )
        with(viewModel) {
            translationRepository.insertHistory(listOf(record))
        }
    }
}
