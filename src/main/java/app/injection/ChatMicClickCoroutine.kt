/*
 * Starts voice input for the chat screen. With microphone permission, it logs first-use and usage
 * events, builds a free-form speech recognition intent and hands it to the activity's result
 * launcher. Without permission, it only asks for it, so the user must tap again after granting.
 */
package app.injection

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.obrino.ChatActivity
import com.obrino.R
import kotlinx.coroutines.launch

class ChatMicClickCoroutine(private val activity: ChatActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            if (ContextCompat.checkSelfPermission(activity.baseContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                val viewModel = activity.chatViewModel()
                if (viewModel.isFirstSttUse()) {
                    activity.eventTracker().track("STT_FirstUse", emptyMap())

                    val firstUseViewModel = activity.chatViewModel()
                    // Marking first use is launched in the view model's scope and not awaited, so
                    // the recognizer opens without waiting for it to be stored.
                    firstUseViewModel.viewModelScope.launch {
                        firstUseViewModel.markSttUsed()
                    }
                }

                // Usage is tagged ai_friend when the view model's isLorvaRio is true, and chat
                // otherwise.
                val featureType = if (activity.chatViewModel().isLorvaRio) "ai_friend" else "chat"
                activity.chatViewModel().eventTracker.track("STT_Use", mapOf("feature" to featureType))

                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                }

                try {
                    // Uses the language of the first configured locale; if reading it throws, the
                    // intent goes out without a language extra.
                    val locale = activity.chatViewModel().context.resources.configuration.locales.get(0)
                    val language = locale.language
                    if (language != null) {
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                    }
                } catch (e: Exception) {
                }

                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.label_speech_to_text_say_something))
                intent.putExtra("android.speech.extra.ENABLE_LANGUAGE_DETECTION", true)
                intent.putExtra("android.speech.extra.EXTRA_ENABLE_LANGUAGE_SWITCH", "high_precision")

                activity.resultLauncher.launch(intent)
            } else {
                // Request code 100 is the code the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
            }
        } catch (e: Throwable) {
        }
    }
}
