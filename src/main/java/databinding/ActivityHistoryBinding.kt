package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The history screen: back button and the container of the history list.
 */
class ActivityHistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val backButton: ImageView,
    @JvmField val fragmentContainerView: FrameLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
