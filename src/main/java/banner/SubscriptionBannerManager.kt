package banner

import android.view.View

/**
 * Shows the subscription banner view.
 */
class SubscriptionBannerManager(private val banner: View) {
    fun show() {
        banner.visibility = View.VISIBLE
    }
}
