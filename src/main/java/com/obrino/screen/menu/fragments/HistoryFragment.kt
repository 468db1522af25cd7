/*
 * Shows the chat history list for the menu screen. It inflates the layout, checks that every
 * required child view exists, and builds a HistoryBinding from the views it needs. The list uses a
 * ChatListAdapter and a MenuSharedViewModel held in the host activity's ViewModelStore, so other
 * users of that activity share its state. History is reloaded on each resume and observed while
 * the view is resumed, and search text goes to MenuSearchCallback through a DebouncedTextWatcher.
 * The ivMore and tvDone handlers switch the view model's delete mode and the adapter's checklist
 * together.
 */
package com.obrino.screen.menu.fragments

import analytics.EventTracker
import app.chat.list.ChatListAdapter
import app.click.ViewClickListener
import app.clicks.MultiClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.HistoryBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.menu.flows.HistoryObserverJob
import app.menu.flows.MenuSearchCallback
import app.subscription.SubscriptionManager
import util.DebouncedTextWatcher
import com.obrino.R

@AndroidEntryPoint(Fragment::class)
class HistoryFragment : Hilt_HistoryFragment() {

    @Inject
    lateinit var eventTracker: EventTracker
    /**
     * Resolved on first access. Both the store and the factory come from the host activity, so
     * this instance outlives the fragment's view and is shared across the activity. Touching it
     * before attach throws from requireActivity.
     */
    val sharedViewModel by createViewModelLazy(
        MenuSharedViewModel::class,
        storeProducer = ViewModelStoreSupplier(this),
        factoryProducer = ViewModelFactorySupplier(this)
    )
    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    /**
     * Assigned only in onCreateView, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: HistoryBinding

    /**
     * Created once per fragment instance on first use in onViewCreated, so the same adapter and
     * its state are reattached if the view is recreated.
     */
    val adapter by lazy {
        ChatListAdapter(ChatHistoryClickHandler(this))
    }

    @JvmField
    var isDeleteMode = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // Id of the required child view that is looked up next, reported if it is missing
        var missingId = R.id.chatHistoryEmptyLayout
        // The lookups are nested, so they run in a fixed order and stop at the first absent view.
        // For example, if searchField is absent, missingId already holds R.id.searchField and the
        // later TextView ids are never checked.
        val childView = ViewBindings.findChildViewById<View>(view, R.id.chatHistoryEmptyLayout)
        if (childView != null) {
            missingId = R.id.closeSelectionButton
            val secondButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.closeSelectionButton)
            if (secondButton != null) {
                missingId = R.id.deleteSelectedButton
                val button = ViewBindings.findChildViewById<ImageButton>(view, R.id.deleteSelectedButton)
                if (button != null) {
                    missingId = R.id.selectButton
                    val secondLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.selectButton)
                    if (secondLayout != null) {
                        missingId = R.id.chatHistoryDoneLayout
                        val layout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.chatHistoryDoneLayout)
                        if (layout != null) {
                            missingId = R.id.historyEmptyText
                            val textView = ViewBindings.findChildViewById<TextView>(view, R.id.historyEmptyText)
                            if (textView != null) {
                                missingId = R.id.historyEmptyIcon
                                // historyEmptyIcon, bannerImage, historyHeader and the three
                                // TextViews checked after searchField only have to exist. They are
                                // not passed to HistoryBinding, but a missing one still fails
                                // inflation.
                                if (ViewBindings.findChildViewById<ImageView>(view, R.id.historyEmptyIcon) != null) {
                                    missingId = R.id.bannerImage
                                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.bannerImage) != null) {
                                        missingId = R.id.historyHeader
                                        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.historyHeader) != null) {
                                            missingId = R.id.chatHistoryList
                                            val recyclerView =
                                                ViewBindings.findChildViewById<RecyclerView>(view, R.id.chatHistoryList)
                                            if (recyclerView != null) {
                                                missingId = R.id.searchField
                                                val searchInput =
                                                    ViewBindings.findChildViewById<EditText>(view, R.id.searchField)
                                                if (searchInput != null) {
                                                    missingId = R.id.chatHistoryDeleteText
                                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.chatHistoryDeleteText)
                                                        != null
                                                    ) {
                                                        missingId = R.id.historyTitle
                                                        if (ViewBindings.findChildViewById<TextView>(view, R.id.historyTitle)
                                                            != null
                                                        ) {
                                                            missingId = R.id.chatHistoryEmptyText
                                                            if (ViewBindings.findChildViewById<TextView>(
                                                                    view,
                                                                    R.id.chatHistoryEmptyText
                                                                ) != null
                                                            ) {
                                                                // The root must be a ConstraintLayout or this cast
                                                                // throws ClassCastException. The eight views passed
                                                                // in are the ones kept from the lookups above, in
                                                                // lookup order.
                                                                binding = HistoryBinding(
                                                                    view as ConstraintLayout, childView,
                                                                    secondButton, button, secondLayout, layout,
                                                                    textView, recyclerView, searchInput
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
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the id into its full
        // resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        // Launched in the activity-scoped view model's scope, so the load is not cancelled when
        // this fragment pauses or its view is destroyed. It runs again on every resume.
        sharedViewModel.viewModelScope.launch {
            sharedViewModel.loadHistory("")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        // Inside run, a bare adapter would resolve to the RecyclerView's own property, so the
        // fragment's lazy adapter is named with this@HistoryFragment.
        binding.rvHistory.run {
            layoutManager = manager
            adapter = this@HistoryFragment.adapter
        }
        // Collection is suspended whenever the fragment is below RESUMED, so the list is not
        // updated while the fragment is paused; it ends with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            HistoryObserverJob(this@HistoryFragment).observe()
        }

        // ivNew and tvDelete hand this fragment to separate listener classes, unlike the inline
        // lambdas used for ivMore and tvDone.
        binding.ivNew.setOnClickListener(ViewClickListener(this, 6))
        // Delete mode in the shared view model and the checklist on the adapter are changed in the
        // same handler so the two stay in step, and tvDone reverses both.
        binding.ivMore.setOnClickListener { sharedViewModel.setChatHistoryModeDelete(true); adapter.setShowChecklist(true) }
        binding.tvDone.setOnClickListener { sharedViewModel.setChatHistoryModeDelete(false); adapter.setShowChecklist(false) }
        binding.tvDelete.setOnClickListener(MultiClickListener(this, 4))

        // A new watcher is added each time the view is created, attached to this binding's search
        // field, with MenuSearchCallback receiving this fragment.
        val searchWatcher = DebouncedTextWatcher(1500L, MenuSearchCallback(this))
        binding.searchField.addTextChangedListener(searchWatcher)
    }

}
