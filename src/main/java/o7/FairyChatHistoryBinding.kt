package o7

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The writer history host: its header, back button (toolbar), menu button and the container of the
 * history list.
 */
class FairyChatHistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val headerLayout: ConstraintLayout,
    @JvmField val toolbar: ImageView,
    @JvmField val menuButton: ConstraintLayout,
    @JvmField val fragmentContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
