/*
 * Acts only on completed transitions. When one reaches the end state,
 * OnBoardingActivity.animateText animates the activity's subtitle from its current text to
 * on_boarding_subtitle_3. The started, change and trigger callbacks do nothing.
 */
package onboarding

import androidx.constraintlayout.motion.widget.MotionLayout
import com.obrino.R
import com.obrino.screen.onboarding.OnBoardingActivity

/**
 * When the third page's animation ends, its subtitle replaces the shown one.
 */
class OnBoardingThirdTransitionListener(private val activity: OnBoardingActivity) : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // A completion at any state other than R.id.end leaves the subtitle unchanged.
        if (currentId != R.id.end) return
        val subtitle = activity.binding.subtitleText
        OnBoardingActivity.animateText(subtitle, subtitle.text.toString(), activity.getString(R.string.on_boarding_subtitle_3))
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
