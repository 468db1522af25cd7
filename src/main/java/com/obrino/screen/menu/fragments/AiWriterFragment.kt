/*
 * Shows a menu screen whose icon and label follow the subscription state in an activity-scoped
 * shared view model, and opens a paywall from one of its buttons. The binding is created in
 * onCreateView and then read without null checks by onViewCreated and by the collector, so both
 * must run only after inflation. The injected fields are filled by the superclass during attach,
 * before any view callback uses them.
 */
package com.obrino.screen.menu.fragments

import analytics.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import databinding.FragmentAiWriterBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import state.AiWriterUiState
import app.subscription.SubscriptionManager

class AiWriterFragment : Hilt_AiWriterFragment() {
    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Scoped to the host activity, so every fragment of that activity shares this instance and its
     * categories flow.
     */
    private val viewModel: MenuSharedViewModel by activityViewModels()

    private var binding: FragmentAiWriterBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAiWriterBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.startButton.setOnClickListener {

        }
        binding!!.newFairyTaleButton.setOnClickListener {
            // Launched in the fragment's own lifecycle scope, not the view's, and skipped by the
            // null-safe call when the fragment has no activity.
            lifecycleScope.launch {
                activity?.let { activity ->
                    subscriptionManager.showPaywall(activity, "HistoryItemNewFairyTale", false, "HistoryItemNewFairyTale")
                }
            }
        }
        // Collection is suspended whenever the fragment is not resumed, so views are only updated
        // while it is on screen, and ends with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Each emission is mapped to a UI state: isPaidVersion true gives hideIcon true and
            // showLabel false, which hides both views, and false shows both.
            viewModel.categories
                .map { AiWriterUiState(hideIcon = it.isPaidVersion, showLabel = !it.isPaidVersion) }
                .collect(VisibilityCollector(this@AiWriterFragment))
        }
    }

    // Shows or hides the icon and the label as the shared menu state changes: subscribers see
    // neither the icon nor the label.
    private class VisibilityCollector(
        private val fragment: AiWriterFragment
    ) : FlowCollector<AiWriterUiState> {
        override suspend fun emit(value: AiWriterUiState) {
            // Runs on the resumed view's coroutine, where the binding is already set.
            fragment.binding!!.iconImage.isVisible = !value.hideIcon
            fragment.binding!!.labelText.isVisible = value.showLabel
        }
    }
}
