package databinding

import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The history tab: close selection (firstButton) and delete (secondButton) in the selection bar
 * (firstLayout), select (clickableLayout) in the normal bar (secondLayout), the empty notice
 * (messageText), the progress bar and the list.
 */
class TranslationHistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val firstButton: ImageButton,
    @JvmField val secondButton: ImageButton,
    @JvmField val clickableLayout: ConstraintLayout,
    @JvmField val messageText: TextView,
    @JvmField val firstLayout: ConstraintLayout,
    @JvmField val secondLayout: ConstraintLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
