package app.translation

import android.speech.tts.TextToSpeech
import com.obrino.screen.translation.fragments.TranslationFragment
import java.util.Locale

/**
 * Sets the language on the fragment's textToSpeech once the engine reports initialization.
 */
class TtsInitListener(private val translationFragment: TranslationFragment) : TextToSpeech.OnInitListener {

    // Implements TextToSpeech.OnInitListener.
    override fun onInit(status: Int) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status != TextToSpeech.ERROR) {
            // Set preferred language to US english.
            translationFragment.textToSpeech.setLanguage(Locale.US)
        }
    }
}
