/*
 * Shows an ad for the given message through the activity's ad session, and does nothing when
 * adSession is null.
 */
package app.injection

import com.obrino.ChatActivity

class ChatWatchAdAction(private val activity: ChatActivity, private val message: String) : () -> Unit {
    override fun invoke() {
        activity.adSession?.showAd(message)
    }
}
