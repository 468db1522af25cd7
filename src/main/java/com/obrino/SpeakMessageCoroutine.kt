/*
 * Reads a chat message aloud with the activity's TextToSpeech engine. It logs first-use and usage
 * events, stops any speech in progress, detects the message language on the IO dispatcher and
 * picks a voice locale, falling back to the device locale and then US English, before queuing the
 * utterance with the list index as its id.
 */
package com.obrino

import android.speech.tts.TextToSpeech
import androidx.lifecycle.viewModelScope
import chat.coroutines.ttsFirstUseCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale
import language.DetectLanguageTask

internal suspend fun ChatActivity.speakMessage(index: Int, message: String) {
    // runBlocking holds the calling thread until the first-use check returns, so the event and
    // first-use coroutine are decided before anything else runs.
    if (runBlocking { viewModel.isFirstTtsUse() }) {
        eventTracker.track(
            "TTS_FirstUse",
            emptyMap()
        )
        viewModel.viewModelScope.launch { ttsFirstUseCoroutine(viewModel) }
    }
    val source = if(viewModel.isLorvaRio) "ai_friend" else "chat"
    viewModel.eventTracker.track("TTS_Use", mapOf(Pair("feature", source)))


    if (textToSpeech.isSpeaking ) {
        // Called while lastPosition still holds the previous index, before it is overwritten
        // below.
        applyFlagToSameMessage(false)
        textToSpeech.stop()
    }

    lastPosition = index
    val detectedLang = withContext(Dispatchers.IO) { DetectLanguageTask(message)() }
    if (detectedLang != null) {
        // A detected code is usable when any installed locale shares its language; e.g. a detected
        // fr sets Locale(fr), while an unmatched code tries the device language and then US
        // English.
        val isLanguageAvailable = Locale.getAvailableLocales().any { it.language == detectedLang }
        if (isLanguageAvailable) {
            textToSpeech.language = Locale(detectedLang)
        } else {
            val userLanguage = Locale.getDefault().language
            val isUserLanguageAvailable =
                Locale.getAvailableLocales().any { it.language == userLanguage }
            if (isUserLanguageAvailable) {
                textToSpeech.language = Locale.getDefault()
            } else {
                textToSpeech.language = Locale.US
            }
        }
    } else {
        textToSpeech.language = Locale.US
    }

    // QUEUE_FLUSH drops anything still queued, and the index string becomes the utterance id, so
    // progress callbacks can be matched to the message's position.
    textToSpeech.speak(
        message,
        TextToSpeech.QUEUE_FLUSH,
        null,
        lastPosition.toString()
    )
}
