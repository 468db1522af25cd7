package databinding

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The Home tab: the translator entry (textView), the topic list and the grammar entry (layout).
 */
class HomeBinding(
    private val rootView: ConstraintLayout,
    @JvmField val textView: TextView,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val layout: RelativeLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
