package o7

import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding

/**
 * The subscription banner's card: its subtitle and title.
 */
class SubscriptionBannerBinding(
    private val rootView: CardView,
    @JvmField val subtitle: TextView,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): CardView = rootView
}
