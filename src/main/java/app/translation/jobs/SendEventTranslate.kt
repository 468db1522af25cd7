/*
 * Sends analytics events for a translation through the view model's event tracker, branching on
 * whether the translator is used for the first time. The first-use branch sends two events and
 * clears the first-use flag between them, so later calls go to the other branch.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import app.ui.ActionIcon

/**
 * Logs translation events to analytics.
 */
class SendEventTranslate(
    private val viewModel: TranslationViewModel,
    private val sourceLang: ActionIcon,
    private val targetLang: ActionIcon
) {
    suspend operator fun invoke() {
        with(viewModel) {
            val isFirstUse = userRepository.isTranslatorFirstUse()
            if (isFirstUse) {
                val params = mapOf(
                    "feature" to "translate"
                )
                eventTracker.track("Chat_First_Message", params)
                // Clearing the flag here means the next call sends only the language pair event.
                userRepository.updateTranslatorFirstUse()

                // A null subscriptionInfo sends empty strings for its language and country.
                eventTracker.track(
                    "Translator_FirstUse",
                    mapOf(
                        "ui_lang" to context.resources.configuration.locales[0].language,
                        "apphud_lang" to (subscriptionInfo?.language ?: ""),
                        "apphud_country " to (subscriptionInfo?.country ?: ""),
                        "applovin_country" to userRepository.getAppLovinCountry(),
                        "source_lang" to sourceLang.languageCode,
                        "target_lang" to targetLang.languageCode
                    )
                )
            } else {
                // Every call after first use sends just the source and target language codes of
                // the pair.
                eventTracker.track(
                    "Translator_UniqueLanguagePair",
                    mapOf(
                        "source_lang" to sourceLang.languageCode,
                        "target_lang" to targetLang.languageCode
                    )
                )
            }
        }
    }
}
