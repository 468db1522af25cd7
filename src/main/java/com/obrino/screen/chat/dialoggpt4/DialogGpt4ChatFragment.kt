/*
 * Shows a full-screen dialog that offers a subscription and completes the purchase through the
 * activity-scoped DialogGptViewModel. Creating the dialog starts loading the subscription and
 * collects the view model's state. That state drives the info text and, after a purchase succeeds,
 * the exit to MenuActivity. Tapping emailRoot either buys the loaded plan directly or falls back
 * to the paywall when no plan is known.
 */
package com.obrino.screen.chat.dialoggpt4

import analytics.EventTracker
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.subscription.SubscriptionManager
import com.obrino.MenuActivity
import com.obrino.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import state.DialogGptUiState

@AndroidEntryPoint
class DialogGpt4ChatFragment : Hilt_DialogGpt4ChatFragment() {

    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    private lateinit var viewModel: DialogGptViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.DialogGpt4Style)
        val layout = layoutInflater.inflate(R.layout.dialog_gpt4_chat_layout, null)
        builder.setView(layout)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        // Scoped to the activity, so the state outlives this dialog and is shared with anything
        // else that gets the view model from the same activity.
        viewModel = ViewModelProvider(requireActivity())[DialogGptViewModel::class.java]
        // Runs in viewModelScope rather than the fragment's scope, so dismissing the dialog does
        // not cancel the fetch.
        viewModel.viewModelScope.launch {
            viewModel.fetchSubscription()
        }

        val closeButton: ImageView = layout.findViewById(R.id.supportIv)
        closeButton.setOnClickListener {
            dismiss()
        }

        val emailRoot: ConstraintLayout = layout.findViewById(R.id.emailRoot)
        emailRoot.setOnClickListener {
            TrialCheck(this@DialogGpt4ChatFragment).check()
        }

        val info1TwoTv: TextView = layout.findViewById(R.id.info1TwoTv)

        // Collection is suspended whenever the fragment drops below resumed, so no UI updates or
        // navigation happen while it is paused.
        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect(StateCollector(info1TwoTv, this@DialogGpt4ChatFragment))
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Placed after super.onStart(), which shows the dialog, so the window exists when it is
        // resized to fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private class StateCollector(
        private val textView: TextView,
        private val fragment: DialogGpt4ChatFragment
    ) : FlowCollector<DialogGptUiState> {

        /**
         * While isLoading is true the text keeps its previous value, including during a purchase.
         */
        override suspend fun emit(value: DialogGptUiState) {
            val data = value

            // update ui
            if (!data.isLoading) {
                val subscription = data.subscription
                // A null subscription means no plan was found, so the short text is shown.
                if (subscription != null) {
                    if (subscription.product.hasTrial()) {
                        textView.text = fragment.getString(R.string.support_info_1_2)
                    } else {
                        textView.text = fragment.getString(R.string.support_info_1_2_short)
                    }
                } else {
                    textView.text = fragment.getString(R.string.support_info_1_2_short)
                }
            }

            // update ui
            if (!data.isLoading && data.isDone) {
                Toast.makeText(fragment.activity, R.string.thank_for_buying, Toast.LENGTH_SHORT).show()
                val intent = Intent(fragment.activity, MenuActivity::class.java).apply {
                    // Brings an existing MenuActivity to the front and clears the activities above
                    // it, instead of stacking a new copy.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                fragment.startActivity(intent)
                fragment.dismiss()
            }
        }
    }

    private class SubscriptionCheck(
        private val fragment: DialogGpt4ChatFragment
    ) {

        fun check() = fragment.lifecycleScope.launch {
            // A detached fragment has no activity, so the paywall is not shown.
            val activity = fragment.activity ?: return@launch

            fragment.subscriptionManager.showPaywall(activity, "GPT4Dialog", false, "GPT4Dialog")
        }
    }

    private class TrialCheck(
        private val fragment: DialogGpt4ChatFragment
    ) {

        fun check() = fragment.lifecycleScope.launch {
            // Reads the current value, so a tap before fetchSubscription finishes still finds null
            // and opens the paywall.
            if (fragment.viewModel.stateFlow.value.subscription != null) {
                fragment.eventTracker.track("DirectTrialOpen", mapOf("source" to "gpt-4"))
                fragment.activity?.let { activity ->
                    fragment.viewModel.requestSubscription(activity)
                }
            } else {
                SubscriptionCheck(fragment).check()
            }
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
