/*
 * Applies each SettingLanguageState emission to the language screen. A non-empty list goes to the
 * adapter and the list scrolls to the selected entry. A voice request sends an ordered broadcast
 * asking the speech recognizer for its languages, which LanguagesReceiver later passes back to the
 * view model.
 */
package com.obrino.screen.settings.language

import android.speech.RecognizerIntent
import androidx.appcompat.app.AppCompatActivity
import e8.SettingLanguageState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LanguageStateCollector(private val activity: SettingLanguageActivity) :
    FlowCollector<SettingLanguageState> {

    override suspend fun emit(value: SettingLanguageState) {

        if (value.languages.isNotEmpty()) {
            activity.adapter.submitList(value.languages)

            val selectedPosition = value.languages.indexOfFirst { it.selected }
            // indexOfFirst returns -1 when no item is selected, for example when no code matches
            // the saved language, and then no scroll happens.
            if (selectedPosition != -1) {
                activity.binding.languageList.smoothScrollToPosition(selectedPosition)
            }
        }
        if (value.shouldStartVoice) {
            // Asks the speech recognizer for its supported languages; the answer arrives in languageReceiver
            runCatching {
                activity.sendOrderedBroadcast(
                    RecognizerIntent.getVoiceDetailsIntent(activity),
                    null,
                    activity.languageReceiver,
                    null,
                    AppCompatActivity.RESULT_OK,
                    null,
                    null
                )
            }
            // Clears the flag even if sending failed, because runCatching swallows the error, so
            // later states do not trigger another request.
            activity.viewModel._state.update { it.copy(shouldStartVoice = false) }

        }
    }
}
