package databinding

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The Ideas tab: topic chips (rvRecommend), the template list (rvIdea) and the ask box.
 */
class FragmentIdeaBinding(
    private val rootView: ConstraintLayout,
    @JvmField val btnOpen: TextView,
    @JvmField val rvIdea: RecyclerView,
    @JvmField val etQuestion: RelativeLayout,
    @JvmField val rvRecommend: RecyclerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
