/*
 * Reads one chat message aloud. It records first-use and usage events, stops any utterance already
 * playing, detects the text's language off the main thread, picks a locale the engine supports and
 * speaks with the row position as the utterance id.
 */
package com.obrino.screen.translation.fragments

import android.speech.tts.TextToSpeech
import androidx.lifecycle.viewModelScope
import com.obrino.screen.translation.TranslationViewModel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import language.DetectLanguageTask
import app.user.firstuse.TtsFirstUseQuery
import app.translation.jobs.UpdateTtsFirstUse

suspend fun speakItem(fragment: TranslationFragment, position: Int, text: String) {
    val viewModel: TranslationViewModel = fragment.viewModel
    // The first-use query is waited on before going on; when it returns true, the event is tracked
    // and the flag update runs in viewModelScope without being awaited.
    if (runBlocking { TtsFirstUseQuery(viewModel.userRepository)() }) {
        fragment.eventTracker.track("TTS_FirstUse", emptyMap())
        fragment.viewModel.viewModelScope.launch { UpdateTtsFirstUse(fragment.viewModel)() }
    }

    fragment.eventTracker.track("TTS_Use", mapOf("feature" to "translator"))
    val textToSpeech: TextToSpeech = fragment.textToSpeech
    // An utterance still playing is stopped, and same-language items are updated with false,
    // before the new position replaces the old one.
    if (textToSpeech.isSpeaking) {
        fragment.updateSameLanguageItems(false)
        fragment.textToSpeech.stop()
    }
    fragment.currentPosition = position

    // Detection runs on the Default dispatcher; a null result skips the availability checks and
    // uses US English.
    val language: String? = withContext(Dispatchers.Default) { DetectLanguageTask(text)() }

    if (language != null) {
        // Falls back from the detected language to the device default and then to US English. Each
        // language is used only if the speech engine has it.
        val isLanguageSupported = fragment.textToSpeech.isLanguageAvailable(Locale(language)) >= TextToSpeech.LANG_AVAILABLE
        val defaultLanguage = Locale.getDefault().language
        if (isLanguageSupported) {
            fragment.textToSpeech.language = Locale(language)
        } else if (fragment.textToSpeech.isLanguageAvailable(Locale(defaultLanguage)) >= TextToSpeech.LANG_AVAILABLE) {
            fragment.textToSpeech.language = Locale.getDefault()
        } else {
            fragment.textToSpeech.language = Locale.US
        }
    } else {
        fragment.textToSpeech.language = Locale.US
    }

    // The utterance id is the position as text, so row 3 gives "3".
    fragment.textToSpeech.speak(
        text,
        TextToSpeech.QUEUE_FLUSH, // only one item will be read at a time
        null,
        fragment.currentPosition.toString()
    )
}
