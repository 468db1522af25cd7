package databinding

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout

/**
 * The translation screen: the Pro badge shown to subscribers (contentLayout), the Pro button
 * (buttonLayout), the tabs, the toolbar and the pager of the two tabs.
 */
class TranslationBinding(
    private val rootView: ConstraintLayout,
    @JvmField val contentLayout: ConstraintLayout,
    @JvmField val buttonLayout: ConstraintLayout,
    @JvmField val tabLayout: TabLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val viewPager: ViewPager2,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
