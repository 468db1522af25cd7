/*
 * Handles results from a language list activity for a translation fragment, and cancels a
 * scheduled future when a Play services task completes. A source-language pick is passed to
 * SetSourceLanguage in the view model's scope. A target-language pick is looked up among the
 * loaded languages. It then rebuilds the speech prompt and swaps in the new target with cleared
 * messages. One object serves both callbacks, so each casts target to its own type and throws
 * ClassCastException if the type does not match.
 */
package com.applovin.exoplayer2.a

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obrino.R
import com.obrino.screen.translation.fragments.TranslationFragment
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.launch
import app.translation.jobs.SetSourceLanguage

/**
 * Shared callback object; each callback casts [target] to the type it serves.
 */
class LanguagePickCallbacks(val target: Any) :
    OnCompleteListener<Any?>,
    ActivityResultCallback<ActivityResult> {

    /**
     * Applies the language picked in the language list.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as TranslationFragment
        // Cancelled or failed picks, and OK results that carry no intent, change nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                val listType = data.getStringExtra("list_type")
                val languageCode = data.getStringExtra("result")
                // A missing result extra ignores the pick; a list type other than the two handled
                // ones is ignored as well.
                if (languageCode != null) {
                    if (listType == "source_language") {
                        val viewModel = fragment.viewModel
                        viewModel.viewModelScope.launch {
                            // The source-language change is delegated to SetSourceLanguage in
                            // viewModelScope.
                            SetSourceLanguage(viewModel, languageCode)()
                        }
                    } else if (listType == "target_language") {
                        val viewModel = fragment.viewModel
                        val state = viewModel.mutableUiState
                        // The code must match a loaded language; an unknown code leaves both the
                        // prompt and the state untouched. The prompt is built from the current
                        // source language's name and the picked language's name.
                        state.value.languages.firstOrNull { it.languageCode == languageCode }?.let { language ->
                            viewModel.prompt = viewModel.context.getString(
                                R.string.str_speech_to_text, state.value.sourceLanguage.name, language.name
                            )
                            // The compare-and-set retry applies the change to the latest state,
                            // and the messages are emptied in the same update as the target
                            // change.
                            while (true) {
                                val currentState = state.value
                                if (state.compareAndSet(
                                        currentState,
                                        currentState.copy(messages = emptyList(), targetLanguage = language)
                                    )
                                ) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing false means a task that is already running is not interrupted; cancelling a future
     * that has already finished has no effect.
     */
    override fun onComplete(task: Task<Any?>) {
        (target as ScheduledFuture<*>).cancel(false)
    }
}
