/*
 * Callback that opens the subscription paywall, tagged "MessageLimit" and "Translation", from the
 * dialog's host activity. It does nothing when dialog.activity is null.
 */
package app.translation

import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.util.dialog.watchad.WatchAdDialog

class MessageLimitAdAction(private val dialog: WatchAdDialog, private val fragment: TranslationFragment) : () -> Unit {

    override fun invoke() {
        val activity = dialog.activity
        if (activity != null) {
            fragment.subscriptionManager.showPaywall(activity, "MessageLimit", false, "Translation")
        }
    }
}
