/*
 * Shows a bottom sheet that loads the user's subscription, labels its main button from it, and on
 * tap either requests the subscription or shows a paywall. onViewCreated expands the sheet and
 * starts the fetch on the view model's scope. It then collects the view model's state flow while
 * resumed: each non-loading state relabels the button, and a non-loading state with isDone shows a
 * toast, brings MenuActivity to the front and dismisses. subscriptionManager and eventTracker are
 * filled by the base class's onAttach before any view callback runs, and every dismissal is
 * logged.
 */
package com.obrino.screen.chat.dialoggpt4

import analytics.EventTracker
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrino.MenuActivity
import com.obrino.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import dialogs.DialogShowListener
import app.subscription.SubscriptionManager

@AndroidEntryPoint
class Gpt4BottomSheet : Hilt_Gpt4BottomSheet() {

    /**
     * Built through the factory that the base class returns from defaultViewModelProviderFactory,
     * so the view model can receive injected dependencies.
     */
    private val viewModel: DialogGptViewModel by viewModels()

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var eventTracker: EventTracker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // The listener is set on the dialog before it is returned, so it is in place before
            // the first show.
            it.setOnShowListener(DialogShowListener(this))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_gpt4, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tracked before super.onDismiss, so the dismiss() after a successful subscription is
        // logged as a close too.
        eventTracker.track("GPT4DialogClose", emptyMap())
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // The safe cast makes this a no-op if the dialog is not a BottomSheetDialog; otherwise
            // the sheet opens fully instead of at its peek height.
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Runs on the view model's scope, so the fetch is not cancelled with this view; its result
        // reaches the UI only through stateFlow.
        viewModel.viewModelScope.launch {
            viewModel.fetchSubscription()
        }

        view.findViewById<ConstraintLayout>(R.id.button_miss_info).setOnClickListener {
            lifecycleScope.launch {
                // Reads the state at tap time: a non-null subscription routes to
                // requestSubscription, null routes to the paywall.
                if (viewModel.stateFlow.value.subscription != null) {
                    eventTracker.track(
                        "DirectTrialOpen", mapOf(
                            "source" to "gpt-4"
                        )
                    )
                    // If the fragment has lost its activity by the time the coroutine runs, the
                    // tap does nothing.
                    activity?.let {
                        viewModel.requestSubscription(it)
                    }
                } else {
                    activity?.let {
                        subscriptionManager.conditionallyShowPaywall(
                            it,
                            "GPT4Dialog",
                            firstLaunch = false,
                            "GPT4Dialog"
                        )
                    }
                }
            }
        }

        val textButton = view.findViewById<TextView>(R.id.text_button)
        // The collector is suspended whenever the fragment leaves the resumed state, so the button
        // and the success path only update while it is on screen.
        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect {
                // Loading states leave the label alone. For example, an active subscription gives
                // rateus_yes, while an inactive or null one gives start_trial.
                if (!it.isLoading) {
                    val subscription = it.subscription
                    if (subscription != null) {
                        if (subscription.info.isActive) {
                            textButton.text = getString(R.string.rateus_yes)
                        } else {
                            textButton.text = getString(R.string.start_trial)
                        }
                    } else {
                        textButton.text = getString(R.string.start_trial)
                    }
                }

                if (!it.isLoading && it.isDone) {
                    Toast.makeText(
                        activity,
                        R.string.Subscibed_Success,
                        Toast.LENGTH_SHORT
                    ).show()
                    startActivity(
                        Intent(
                            activity, MenuActivity::class.java
                        ).apply {
                            // With CLEAR_TOP and SINGLE_TOP, an existing MenuActivity in the task
                            // is reused and the activities above it are finished, instead of a new
                            // copy being stacked.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        }
                    )
                    // Dismissal comes after startActivity, and it triggers onDismiss and its close
                    // event.
                    dismiss()
                }
            }
        }

        val img1 = view.findViewById<ImageView>(R.id.img1)
        val img2 = view.findViewById<ImageView>(R.id.img2)
        val img3 = view.findViewById<ImageView>(R.id.img3)

        // Mirror the images for right-to-left layouts
        if (requireContext().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // A scaleX of -1 flips each image horizontally around its pivot.
            img1.scaleX = -1f
            img2.scaleX = -1f
            img3.scaleX = -1f
        }
    }
}
