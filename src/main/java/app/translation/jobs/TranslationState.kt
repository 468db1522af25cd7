/*
 * Immutable snapshot of the translation screen, changed only by copy. Every field has a default,
 * so TranslationState() is a valid empty state with the repository's englishLanguage and
 * spanishLanguage preselected. languages is a computed getter rather than a constructor property,
 * so it always follows sourceLanguages of the same instance and takes no part in equals or copy.
 */
package app.translation.jobs

import app.translation2.TranslationRepository
import app.ui.ActionIcon
import model.ChatMessage

/**
 * State of the translation screen. The getter below is another name the screen's
 * collectors and jobs read the same values under.
 */
data class TranslationState(
    val isLoading: Boolean = false,
    val isDailyLimitReached: Boolean = false,
    val isInputLocked: Boolean = false,
    val sourceLanguages: List<ActionIcon> = emptyList(),
    val targetLanguages: List<ActionIcon> = emptyList(),
    val sourceLanguage: ActionIcon = TranslationRepository.englishLanguage,
    val targetLanguage: ActionIcon = TranslationRepository.spanishLanguage,
    val maxInputLength: Int = 0,
    val dailyMessageLimit: Int = 0,
    val remainingMessages: Int = 0,
    val maxTokens: Int = 0,
    val isResponding: Boolean = false,
    val messages: List<ChatMessage> = emptyList(),
    val isStreaming: Boolean = false,
    val isChatLimitReached: Boolean = false,
    val inputText: String = "",
    val tokensInput: Int = 0,
    val error: String = "",
    val showRetry: Boolean = false,
    val isResponseDelayed: Boolean = false,
    val isConnectionLost: Boolean = false,
    val isSubscribed: Boolean = false,
    val isMessageLimitReached: Boolean = false,
    val showMessageLimitDialog: Boolean = false,
    // -1 means no refresh is requested.
    val refreshMinutes: Int = -1,
    val cancelAd: Boolean = false,
    val shouldRequestReview: Boolean = false,
) {
    /**
     * The target-language picker looks up picked codes in this list, so a target code is applied
     * only if it is also among the source languages.
     */
    val languages: List<ActionIcon> get() = sourceLanguages
}
