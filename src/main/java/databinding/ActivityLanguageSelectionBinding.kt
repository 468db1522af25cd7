package databinding

import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The language picker: the language list, the search field and the toolbar.
 */
class ActivityLanguageSelectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val searchEditText: EditText,
    @JvmField val toolbar: Toolbar,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
