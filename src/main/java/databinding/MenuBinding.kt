package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The menu screen: title bar, the fragment container and the four tabs. menuLayout is the "Get Pro" view shown to free users, paidUserView the one shown to subscribers.
 */
class MenuBinding(
    private val rootView: ConstraintLayout,
    @JvmField val bottomNavigation: BottomNavigationView,
    @JvmField val paidUserView: ConstraintLayout,
    @JvmField val logoLayout: ConstraintLayout,
    @JvmField val menuLayout: ConstraintLayout,
    @JvmField val fragmentContainer: FrameLayout,
    @JvmField val homeIcon: ImageView,
    @JvmField val ideaIcon: ImageView,
    @JvmField val historyIcon: ImageView,
    @JvmField val lorvaRioIcon: ImageView,
    @JvmField val homeTab: ConstraintLayout,
    @JvmField val ideaTab: ConstraintLayout,
    @JvmField val historyTab: ConstraintLayout,
    @JvmField val lorvaRioTab: ConstraintLayout,
    @JvmField val lorvaRioBadge: ImageView,
    @JvmField val titleText: TextView,
    @JvmField val homeText: TextView,
    @JvmField val ideaText: TextView,
    @JvmField val historyText: TextView,
    @JvmField val lorvaRioText: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
