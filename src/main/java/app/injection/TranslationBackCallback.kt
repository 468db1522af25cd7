package app.injection

import androidx.activity.OnBackPressedCallback
import com.obrino.TranslationActivity

/**
 * Handles back presses and is enabled from creation. On the second pager page it scrolls back to
 * the first with animation; on any other page it finishes the activity.
 */
class TranslationBackCallback(private val activity: TranslationActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.binding.viewPager.currentItem == 1) {
            activity.binding.viewPager.setCurrentItem(0, true)
        } else {
            activity.finish()
        }
    }
}
