package binding

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * The topic screen's root view.
 */
class TopicBinding(
    private val rootView: View,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
