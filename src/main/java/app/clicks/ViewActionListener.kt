package app.clicks

import android.view.View
import com.obrino.ChatActivity

/**
 * Click handler of the chat screen's toolbar; type selects the action.
 */
class ViewActionListener(
    @JvmField val target: Any,
    @JvmField val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            // The premium badge opens the paywall.
            1 -> {
                val activity = target as ChatActivity
                activity.eventTracker.track("Get_Pro", emptyMap())
                activity.subscriptionManager.showPaywall(activity, "GetPro", false, "Chat")
            }
        }
    }
}
