/*
 * Presents the OCR subscription offer as a full-screen dialog that reacts to subscription state.
 * onCreateDialog asks OCRSubscriptionViewModel to load subscription info, wires the close and
 * purchase views, and collects the view model's state while resumed. That collection sets the
 * button label, handles a completed purchase by returning to MenuActivity, and shows one-off
 * messages. Purchases start through SubscriptionManager with the host activity.
 */
package com.obrino.ocr

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.obrino.MenuActivity
import com.obrino.R
import javax.inject.Inject
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.subscription.SubscriptionManager
import analytics.EventTracker

class OCRSubscriptionDialogFragment : Hilt_OCRSubscriptionDialogFragment() {

    private val viewModel: OCRSubscriptionViewModel by viewModels()
    @Inject lateinit var subscriptionManager: SubscriptionManager
    @Inject lateinit var eventTracker: EventTracker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.OcrSubscriptionDialog)
        val view = layoutInflater.inflate(R.layout.view_sub_buy_ocr_dialog, null)
        builder.setView(view)

        // Called on every dialog creation, so a recreated dialog queries the subscription again.
        viewModel.loadSubscription()

        val buttonClose: ImageView = view.findViewById(R.id.buttonClose)
        buttonClose.setOnClickListener {
            dismiss()
        }

        val buttons: ViewGroup = view.findViewById(R.id.buttons)
        buttons.setOnClickListener {
            lifecycleScope.launch {
                // activity is null once the fragment is detached; the purchase is then skipped
                // rather than started without a host.
                activity?.let {
                    subscriptionManager.launchPurchase(it, "ocr", false, "ocr")
                }
            }
        }

        val buttonText: TextView = view.findViewById(R.id.buttonText)
        // launchWhenResumed suspends collection while the fragment is not resumed, so label
        // changes, toasts and navigation only happen while the dialog is in front.
        lifecycleScope.launchWhenResumed {
            viewModel.state.collect { uiState ->
                if (!uiState.loading) {
                    uiState.info?.let {
                        // A paid plan gets the buy-again label; no info or an unpaid plan gets the
                        // plain buy label; while loading, the label is left as inflated.
                        if (it.plan.isPaid) {
                            buttonText.text = getString(R.string.common_buy_again)
                        } else {
                            buttonText.text = getString(R.string.common_buy)
                        }
                    } ?: run {
                        buttonText.text = getString(R.string.common_buy)
                    }
                }

                if (!uiState.loading && uiState.completed) {
                    Toast.makeText(activity, R.string.ocr_purchase_completed, Toast.LENGTH_SHORT).show()
                    val intent = Intent(activity, MenuActivity::class.java).apply {
                        // CLEAR_TOP with SINGLE_TOP returns to an existing MenuActivity in the
                        // task, finishing activities above it, instead of stacking a new copy.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    startActivity(intent)
                    dismiss()
                }

                if (uiState.message.isNotEmpty()) {
                    Toast.makeText(activity, uiState.message, Toast.LENGTH_SHORT).show()
                    // StateFlow replays its latest value to new collectors, so clearing the
                    // message keeps the toast from showing again when collection resumes.
                    viewModel.mutableState.update { it.copy(message = "") }
                }
            }
        }


        return builder.create().apply {
            setCanceledOnTouchOutside(false) // Stays open on touches outside the dialog
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // Applied in onStart because the dialog window exists by then; it stretches the window
            // to fill the screen both ways.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
