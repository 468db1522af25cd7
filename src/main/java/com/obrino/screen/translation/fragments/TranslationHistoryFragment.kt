/*
 * Shows saved translation history in a list backed by the activity-wide TranslationViewModel.
 * onCreateView builds the view binding by hand, requiring each listed view and failing with the
 * first missing id. onViewCreated attaches the HistoryAdapter, starts history collection while the
 * fragment is resumed and wires the header buttons. Every onResume reloads the history, and the
 * binding exists only between onCreateView and onDestroyView.
 */
package com.obrino.screen.translation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import analytics.EventTracker
import com.obrino.R
import com.obrino.screen.translation.TranslationViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.TranslationHistoryBinding
import app.clicks.NavClickListener
import app.translation.HistoryAdapter
import app.translation.HistoryCollectorJob
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.injection.ClickHandler
import app.translation.jobs.DeleteHistoryAction
import app.translation.jobs.LoadHistoryAction

@AndroidEntryPoint
class TranslationHistoryFragment : Hilt_TranslationHistoryFragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView; reading binding outside that
     * window throws NullPointerException.
     */
    private var _binding: TranslationHistoryBinding? = null
    val binding get() = _binding!!

    /**
     * Scoped to the activity, so this fragment shares state with the activity's other fragments
     * and keeps it when its view is recreated.
     */
    val viewModel: TranslationViewModel by activityViewModels()

    /**
     * Built on first use and kept by the fragment instance, so it is reattached rather than
     * rebuilt when the view is recreated.
     */
    val chatAdapter: HistoryAdapter by lazy {
        HistoryAdapter(HistoryItemClickHandler(this))
    }

    /**
     * Hilt fills this when the fragment attaches, before onCreateView runs.
     */
    @Inject
    lateinit var eventTracker: EventTracker

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        val view = inflater.inflate(R.layout.fragment_translation_history, container, false)
        // Every required view must be present; the id of the first missing one is reported below
        var id = R.id.closeSelectionButton
        val firstButton = ViewBindings.findChildViewById<ImageButton>(view, id)
        if (firstButton != null) {
            id = R.id.deleteSelectedButton
            val secondButton = ViewBindings.findChildViewById<ImageButton>(view, id)
            if (secondButton != null) {
                id = R.id.selectButton
                val clickableLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                if (clickableLayout != null) {
                    id = R.id.historyEmptyText
                    val messageText = ViewBindings.findChildViewById<TextView>(view, id)
                    if (messageText != null) {
                        id = R.id.historyEmptyIcon
                        // This view, like the header, title and select text, only has to exist; it
                        // is not passed to the binding.
                        if (ViewBindings.findChildViewById<ImageView>(view, id) != null) {
                            id = R.id.selectionActions
                            val firstLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                            if (firstLayout != null) {
                                id = R.id.normalActions
                                val secondLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                                if (secondLayout != null) {
                                    id = R.id.historyHeader
                                    if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
                                        id = R.id.progressBar
                                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, id)
                                        if (progressBar != null) {
                                            id = R.id.historyList
                                            val recyclerView =
                                                ViewBindings.findChildViewById<RecyclerView>(view, id)
                                            if (recyclerView != null) {
                                                id = R.id.historyTitle
                                                if (ViewBindings.findChildViewById<TextView>(view, id) != null) {
                                                    id = R.id.selectText
                                                    if (ViewBindings.findChildViewById<TextView>(view, id) != null) {
                                                        // The root must itself be a ConstraintLayout, or the
                                                        // cast throws ClassCastException.
                                                        _binding = TranslationHistoryBinding(
                                                            view as ConstraintLayout,
                                                            firstButton,
                                                            secondButton,
                                                            clickableLayout,
                                                            messageText,
                                                            firstLayout,
                                                            secondLayout,
                                                            progressBar,
                                                            recyclerView
                                                        )
                                                        return binding.root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last lookup tried, which is the first one that failed; the message
        // gives its full name, such as com.obrino:id/progressBar.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding destroyed views while the fragment
        // instance outlives its view.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens; viewModelScope lets the load
        // finish even if this fragment goes away first.
        viewModel.viewModelScope.launch { LoadHistoryAction(viewModel).run { invoke() } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = chatAdapter
        }

        // Collection pauses while the fragment is below the resumed state and is cancelled when
        // its lifecycle is destroyed.
        lifecycleScope.launchWhenResumed { HistoryCollectorJob(this@TranslationHistoryFragment).collectHistory() }
        // Deletes the checked entries.
        binding.deleteButton.setOnClickListener {
            // Like the load, deletion runs in viewModelScope so it completes even if the fragment
            // leaves.
            viewModel.viewModelScope.launch { DeleteHistoryAction(viewModel).run { invoke() } }
        }
        binding.closeSelectionButton.setOnClickListener(NavClickListener(this, 9))
        binding.selectButton.setOnClickListener(ClickHandler(this, 10))
    }
}
