/*
 * Typed holder for the AI tasks screen, rooted in a NestedScrollView. Its six task sections are
 * nested TaskSectionBinding objects. Arguments are positional, and sectionP comes after titleView
 * rather than beside the other sections.
 */
package databinding

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.obrino.util.subscriptionbanner.SubscriptionBannerView

/**
 * The AI tasks screen: category chips, six task sections, the subscription banner and the title.
 */
class AiTasksBinding(
    private val rootView: NestedScrollView,
    @JvmField val categories: RecyclerView,
    @JvmField val sectionS: TaskSectionBinding,
    @JvmField val sectionO: TaskSectionBinding,
    @JvmField val sectionQ: TaskSectionBinding,
    @JvmField val sectionR: TaskSectionBinding,
    @JvmField val sectionN: TaskSectionBinding,
    @JvmField val banner: SubscriptionBannerView,
    @JvmField val titleView: TextView,
    @JvmField val sectionP: TaskSectionBinding,
) : ViewBinding {
    /**
     * Returns the outer scroll view, which holds every other field.
     */
    override fun getRoot(): NestedScrollView = rootView
}
