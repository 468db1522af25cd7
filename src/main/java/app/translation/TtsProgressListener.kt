/*
 * Marks same-language items active while the utterance whose id equals the fragment's current
 * position is speaking, and clears them on completion or error. Ids from other positions, or null,
 * are ignored.
 */
package app.translation

import android.speech.tts.UtteranceProgressListener
import com.obrino.screen.translation.fragments.TranslationFragment

class TtsProgressListener(private val translationFragment: TranslationFragment) : UtteranceProgressListener() {

    override fun onStart(utteranceId: String?) {
        if (utteranceId == translationFragment.currentPosition.toString()) {
            translationFragment.updateSameLanguageItems(true)
        }
    }

    override fun onError(utteranceId: String?) {
        onDone(utteranceId)
    }

    override fun onDone(utteranceId: String?) {
        if (utteranceId == translationFragment.currentPosition.toString()) {
            translationFragment.updateSameLanguageItems(false)
        }
    }
}
