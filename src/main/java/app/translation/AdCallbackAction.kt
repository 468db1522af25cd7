/*
 * Callback that shows a rewarded ad for the stored text, and does nothing when the fragment has no
 * ad manager.
 */
package app.translation

import com.obrino.screen.translation.fragments.TranslationFragment

class AdCallbackAction(private val fragment: TranslationFragment, private val text: String) : () -> Unit {

    override fun invoke() {
        val manager = fragment.rewardedAdManager
        if (manager != null) {
            manager.showAd(text)
        }
    }
}
