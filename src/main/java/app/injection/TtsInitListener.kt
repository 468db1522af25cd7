/*
 * Sets the chat activity's text-to-speech language to US English once the engine finishes
 * initialising, unless it reports ERROR.
 */
package app.injection

import android.speech.tts.TextToSpeech
import com.obrino.ChatActivity
import java.util.Locale

class TtsInitListener(val activity: ChatActivity) : TextToSpeech.OnInitListener {

    override fun onInit(status: Int) {
        activity.apply {
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.US)
            }
        }
    }
}
