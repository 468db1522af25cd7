/*
 * Built directly from its views, because the class itself looks nothing up by id.
 */
package o7

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The onboarding dialog view: icon, title and subtitle.
 */
class OnBoardingDialogBinding(
    private val rootView: ConstraintLayout,
    @JvmField val icon: ImageView,
    @JvmField val subtitle: TextView,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
