package o7

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.obrino.util.subscriptionbanner.SubscriptionBannerView

/**
 * The settings screen: the subscription banner, the top-bar icon, the cards and option rows, and
 * the free and premium sections.
 */
class SettingBinding(
    private val rootView: ConstraintLayout,
    @JvmField val subscriptionBanner: SubscriptionBannerView,
    @JvmField val iconButton: ImageView,
    @JvmField val cardLayout: ConstraintLayout,
    @JvmField val firstOption: RelativeLayout,
    @JvmField val secondOption: RelativeLayout,
    @JvmField val thirdOption: RelativeLayout,
    @JvmField val fourthOption: RelativeLayout,
    @JvmField val bottomCard: ConstraintLayout,
    @JvmField val freeHeader: LinearLayout,
    @JvmField val premiumSection: LinearLayout,
    @JvmField val freeSection: LinearLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
