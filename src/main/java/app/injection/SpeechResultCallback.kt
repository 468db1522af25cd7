/*
 * Handles the speech-input result on the chat screen. It writes only a successful result that
 * carries a match.
 */
package app.injection

import android.app.Activity
import android.speech.RecognizerIntent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.obrino.ChatActivity

/**
 * The speech recognizer's result: its best match fills the chat input.
 */
class SpeechResultCallback(private val activity: ChatActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        // A null intent, a missing extra or an empty list each return without touching the input.
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: return
        activity.chatInput.setText(text)
        // Puts the cursor after the last character, for example at index 5 for "hello".
        activity.chatInput.setSelection(activity.chatInput.text.length)
    }
}
