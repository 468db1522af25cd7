package databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The History tab: the empty-list view, the toolbar buttons (select, new chat, delete, done), the chat list and the search field.
 */
class HistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val llLottie: View,
    @JvmField val ivMore: ImageButton,
    @JvmField val ivNew: ImageButton,
    @JvmField val tvDelete: ConstraintLayout,
    @JvmField val tvDone: ConstraintLayout,
    @JvmField val tvTitle: TextView,
    @JvmField val rvHistory: RecyclerView,
    @JvmField val searchField: EditText,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
