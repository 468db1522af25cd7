package app.injection

import android.speech.tts.UtteranceProgressListener
import com.obrino.ChatActivity

/**
 * Marks the spoken message while its utterance plays. The utterance id is the message's list
 * position; callbacks arrive off the main thread.
 */
class TtsProgressListener(private val activity: ChatActivity) : UtteranceProgressListener() {

    override fun onStart(utteranceId: String?) {
        if (utteranceId == activity.lastPosition.toString()) {
            activity.runOnUiThread { activity.applyFlagToSameMessage(true) }
        }
    }

    override fun onDone(utteranceId: String?) {
        if (utteranceId == activity.lastPosition.toString()) {
            activity.runOnUiThread { activity.applyFlagToSameMessage(false) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
    }
}
