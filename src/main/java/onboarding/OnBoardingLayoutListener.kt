package onboarding

import android.view.View
import android.view.ViewTreeObserver
import com.obrino.screen.onboarding.OnBoardingActivity

/**
 * Plays the first page's animation once the content has a size and the first page is shown.
 */
class OnBoardingLayoutListener(
    private val contentView: View,
    private val activity: OnBoardingActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val firstPage = activity.binding.firstMotionLayout
        if (contentView.height > 0 && activity.currentPage == 0 && firstPage.progress == 0f) {
            firstPage.transitionToEnd()
        }
    }
}
