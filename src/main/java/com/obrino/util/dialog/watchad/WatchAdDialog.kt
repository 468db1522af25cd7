package com.obrino.util.dialog.watchad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.click.ViewClickListener
import app.clicks.MultiClickListener
import com.obrino.R

/**
 * Offers a rewarded ad when a message limit is reached. Arguments: "tier", "token_limit",
 * "token_max_value" and "daily_limit_exceeded". Watching the ad runs the ad callback; the limit
 * button runs the limit callback (the paywall).
 */
class WatchAdDialog : DialogFragment() {
    var onWatchAdAction: () -> Unit = {}
    var onDismissAction: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_watch_ad, container, false)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.tvWatchAdMessage).text = if (args.getBoolean("token_limit")) {
            getString(R.string.watch_ad_token_limit, args.getInt("token_max_value"))
        } else {
            getString(R.string.watch_ad_daily_limit)
        }
        view.findViewById<View>(R.id.btnWatchAd).setOnClickListener(ViewClickListener(this, 0))
        view.findViewById<View>(R.id.btnGetPremium).setOnClickListener {
            onDismissAction()
            dismiss()
        }
        view.findViewById<View>(R.id.btnClose).setOnClickListener(MultiClickListener(this, 8))
        return view
    }
}
