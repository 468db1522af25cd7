package databinding

import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The history tab: close selection and delete in the selection actions, select in the normal
 * actions, the empty notice, the progress bar and the list.
 */
class TranslationHistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val closeSelectionButton: ImageButton,
    @JvmField val deleteButton: ImageButton,
    @JvmField val selectButton: ConstraintLayout,
    @JvmField val emptyText: TextView,
    @JvmField val selectionActions: ConstraintLayout,
    @JvmField val normalActions: ConstraintLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
