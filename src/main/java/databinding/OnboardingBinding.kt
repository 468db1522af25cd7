package databinding

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The other onboarding (layout/onboarding): content, loading view, next button, the three page
 * motion layouts, title and subtitle.
 */
class OnboardingBinding(
    private val rootView: ConstraintLayout,
    @JvmField val contentView: View,
    @JvmField val loadingView: View,
    @JvmField val nextButton: RelativeLayout,
    @JvmField val firstMotionLayout: MotionLayout,
    @JvmField val secondMotionLayout: MotionLayout,
    @JvmField val thirdMotionLayout: MotionLayout,
    @JvmField val titleText: TextView,
    @JvmField val subtitleText: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
