package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * One task section of the AI tasks screen: its title and its grid of tasks.
 */
class TaskSectionBinding(
    private val rootView: View,
    @JvmField val title: TextView,
    @JvmField val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): TaskSectionBinding =
            TaskSectionBinding(view, view.findViewById(R.id.taskSectionTitle), view.findViewById(R.id.taskSectionList))
    }
}
