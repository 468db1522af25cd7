/*
 * Receives the result of the ordered voice-details broadcast, reads the recognizer's supported
 * language codes from the result extras, and passes them to applySupportedLanguages in
 * viewModelScope.
 */
package com.obrino.screen.settings.language

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class LanguagesReceiver(private val activity: SettingLanguageActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Passing true asks for a bundle to be created when none was set, so a missing result
        // simply fails the key check.
        val results = getResultExtras(true)
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
            results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)?.let { languages ->
                activity.viewModel.apply {
                    viewModelScope.launch {
                        applySupportedLanguages(languages)
                    }
                }
            }
        }
    }
}
