/*
 * Shows AI tasks as a horizontal category strip above up to six two-column task sections, and
 * sends a tapped task either to the paywall or to a chat screen. onCreateView binds the views by
 * hand into AiTasksBinding and wraps the banner view in a SubscriptionBannerManager. onViewCreated
 * attaches the adapters and starts collectors on the view model's uiState: one feeds the strip,
 * one scrolls it to the selected category, and one fills the sections. A category tap writes the
 * new selection into mutableUiState, which those collectors then pick up. onResume reloads tasks
 * and decides on the banner, while onEventReceived resumes a task kept in pendingTask.
 */
package com.obrino

import analytics.EventTracker
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import banner.SubscriptionBannerManager
import com.obrino.data.profile.model.AiTask
import com.obrino.screen.aitask.AiTasksViewModel
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import com.obrino.util.subscriptionbanner.SubscriptionBannerView
import dagger.hilt.android.AndroidEntryPoint
import databinding.AiTasksBinding
import databinding.TaskSectionBinding
import events.Event
import events.EventListener
import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.repository.AppRepository
import app.subscription.SubscriptionManager
import taskstate.AiTasksUiState
import tasks.CategoryAdapter
import tasks.TaskAdapter

@AndroidEntryPoint
class AiTasksFragment : Hilt_AiTasksFragment(), EventListener {

    @Inject
    lateinit var eventTracker: EventTracker

    private var subscriptionManager: SubscriptionManager? = null
    @Inject
    lateinit var appRepository: AppRepository

    private var subscriptionBanner: SubscriptionBannerManager? = null
    /**
     * Only onEventReceived sets this, and nothing in this class resets it, so once it is true each
     * later onResume shows the banner without the repository check.
     */
    private var resumedFromBanner: Boolean = false
    /**
     * handleTask stores a task here on the non-premium path, and onEventReceived clears it before
     * using it, so one stored task opens at most once through an event.
     */
    private var pendingTask: AiTask? = null

    /**
     * Read only in onResume, where false leaves resumedFromBanner as the only way the banner
     * appears.
     */
    internal var showBannerOnResume: Boolean = true

    /**
     * Non-null only between onCreateView and onDestroyView, so every user reads it through a null
     * check.
     */
    private var binding: AiTasksBinding? = null

    /**
     * Exactly one category ends up selected: tapping id "b" in [all, b, c] gives flags [false,
     * true, false]. aiTasksViewModel is reached only when a tap arrives.
     */
    private val categoryAdapter = CategoryAdapter { item ->
        val selectedCategoryKey = item.category.id

        // The new selection flags are built once from the current state, then written back atomically
        val updatedCategories = aiTasksViewModel.mutableUiState.value.categories.map { categoryItem ->
            categoryItem.copy(isSelected = categoryItem.category.id == selectedCategoryKey)
        }
        // Id and flags are written in a single update, so one state emission carries both.
        aiTasksViewModel.mutableUiState.update { currentState ->
            currentState.copy(
                selectedCategoryId = selectedCategoryKey,
                categories = updatedCategories
            )
        }

        eventTracker.track("Tasks_Category", emptyMap())

    }

    /**
     * Six adapters share handleTask, and onViewCreated attaches each to the section with the same
     * letter.
     */
    private val sectionAdapterN = TaskAdapter(::handleTask)
    private val sectionAdapterO = TaskAdapter(::handleTask)
    private val sectionAdapterP = TaskAdapter(::handleTask)
    private val sectionAdapterQ = TaskAdapter(::handleTask)
    private val sectionAdapterR = TaskAdapter(::handleTask)
    private val sectionAdapterS = TaskAdapter(::handleTask)

    /**
     * Logs the tap, then reads the premium flag of the task's category as it stands in the current
     * state. For example, a category present with isPremium false opens chat, while isPremium true
     * or a category absent from the state opens the paywall.
     */
    private fun handleTask(task: AiTask) {
        eventTracker.track(
            "Tap_On_${task.name}", mapOf()
        )
        val category = aiTasksViewModel.findCategory(task = task)
        // A task whose category is unknown is treated as premium
        val premium = category?.let { category ->
            val categoryItem = aiTasksViewModel.mutableUiState.value.categories.firstOrNull {
                it.category.id == category.id
            }
            categoryItem?.category?.isPremium
        } ?: true
        if (premium) {
            lifecycleScope.launch {
                requireLockedTask(isFeature = true)
            }
        } else {
            // This is kept so that the next event can still open the task once. It is set only on
            // the non-premium path.
            pendingTask = task
            lifecycleScope.launch {
                startChatWithTask(task)
            }
        }
    }

    // A section is shown while either "all" or its own category is selected
    private fun updateSection(
        state: AiTasksUiState,
        key: String,
        binding: TaskSectionBinding?
    ) {
        // A missing section binding is skipped.
        if (binding == null) return

        // The filter keeps state order, and the lines below read items[0] as "all" and items[1] as
        // this key's category. For example, categories [all, w, x] with key "w" give [all, w], so
        // the section shows when either is selected and lists w's tasks.
        val items = state.categories
            .filter { listOf("all", key).contains(it.category.id) }
        // An empty match leaves the section as it was.
        if (items.isEmpty()) return

        binding.root.isVisible = items[0].isSelected || items[1].isSelected
        val category = items[1].category
        binding.title.text = category.name
        (binding.recyclerView.adapter as? TaskAdapter)?.submitList(category.tasks)
    }

    /**
     * Scoped to this fragment; its mutableUiState is written here directly and its uiState is read
     * by the collectors.
     */
    private val aiTasksViewModel by viewModels<AiTasksViewModel>()
    /**
     * Scoped to the host activity; here it is used only for its subscriptionManager's paywall.
     */
    private val menuSharedViewModel by activityViewModels<MenuSharedViewModel>()

    /**
     * Each required child is looked up by id. A missing one throws NullPointerException naming the
     * resource, so the view never comes up half-bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ai_tasks, container, false)
        // The Nothing return type lets each elvis branch type-check as the non-null view.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val categories = ViewBindings.findChildViewById<RecyclerView>(view, R.id.taskCategoryList) ?: missing(R.id.taskCategoryList)
        val sectionS = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.taskSectionS) ?: missing(R.id.taskSectionS)
        )
        val sectionO = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.taskSectionO) ?: missing(R.id.taskSectionO)
        )
        val sectionQ = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.swapLanguageIcon) ?: missing(R.id.swapLanguageIcon)
        )
        val sectionR = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.inputCardIcon) ?: missing(R.id.inputCardIcon)
        )
        val sectionN = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.taskSectionN) ?: missing(R.id.taskSectionN)
        )
        val close = ViewBindings.findChildViewById<SubscriptionBannerView>(view, R.id.taskBanner)
            ?: missing(R.id.taskBanner)
        val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.taskTitleText) ?: missing(R.id.taskTitleText)
        val sectionP = TaskSectionBinding.bind(
            ViewBindings.findChildViewById<View>(view, R.id.taskSectionP) ?: missing(R.id.taskSectionP)
        )
        // The layout root must be a NestedScrollView, or this cast throws ClassCastException.
        val root = view as NestedScrollView
        // The constructor's parameter order, not the local names, decides which binding field each
        // view fills.
        this.binding = AiTasksBinding(
            root, categories, sectionS, sectionO, sectionQ, sectionR, sectionN, close, titleView, sectionP
        )
        subscriptionBanner = SubscriptionBannerManager(close)
        return root
    }

    override fun onDestroyView() {
        // Clearing binding first makes still-running collectors return early instead of touching a
        // destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Each resume reloads tasks, then shows the banner at most once. The banner path returns
        // early after a show; otherwise showBannerOnResume gates the repository check.
        viewLifecycleOwner.lifecycleScope.launch {
            aiTasksViewModel.loadTasks()
            // If resumedFromBanner is true but there is no manager, control falls through to the
            // usual checks.
            if (resumedFromBanner) {
                subscriptionBanner?.let {
                    it.show()
                    return@launch
                }
            }
            // When this is false, the repository is never asked whether to show the banner.
            if (!showBannerOnResume) return@launch
            if (appRepository.shouldShowBanner()) {
                subscriptionBanner?.show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.also { b ->
            b.banner.setOnClickListener {
                requireLockedTask(isFeature = false)
            }
            b.categories.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            // Without an item animator, selection flips redraw without the default change
            // animation.
            b.categories.itemAnimator = null
            b.categories.adapter = categoryAdapter

            // Every section is laid out as a two-column grid.
            b.sectionN.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionN.recyclerView.adapter = sectionAdapterN
            b.sectionO.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionO.recyclerView.adapter = sectionAdapterO
            b.sectionP.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionP.recyclerView.adapter = sectionAdapterP
            b.sectionQ.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionQ.recyclerView.adapter = sectionAdapterQ
            b.sectionR.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionR.recyclerView.adapter = sectionAdapterR
            b.sectionS.recyclerView.layoutManager = GridLayoutManager(context, 2)
            b.sectionS.recyclerView.adapter = sectionAdapterS
        }

        // launchWhenResumed suspends collection while the fragment is below the resumed state.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            aiTasksViewModel.uiState.collect { state ->
                categoryAdapter.submitList(state.categories)
            }
        }
        // distinctUntilChanged scrolls only when the selected id changes, not on every emission.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            aiTasksViewModel.uiState
                .map { it.selectedCategoryId }
                .distinctUntilChanged()
                .collect { selected ->
                    val index = aiTasksViewModel.uiState.value.categories.indexOfFirst {
                        it.category.id == selected
                    }
                    if (index >= 0) {
                        binding?.categories?.smoothScrollToPosition(index)
                    }
                }
        }

        // Unlike the two collectors above, this one keeps running until the view's lifecycle ends,
        // not only while resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            aiTasksViewModel.uiState.collect { state ->
                val b = binding ?: return@collect
                val sections = listOf(b.sectionN, b.sectionO, b.sectionP, b.sectionQ, b.sectionR, b.sectionS)
                // Non-"all" ids are paired in order with the six sections, and zip stops at the
                // shorter list. With four ids, N, O, P and Q update while R and S keep their
                // earlier content; extra ids get no section.
                state.categories
                    .map { it.category.id }
                    .filter { it != "all" }
                    .zip(sections)
                    .forEach { (key, section) -> updateSection(state, key, section) }
            }
        }
    }

    /**
     * Any event counts as a return from the banner flow. A stored task is cleared before the chat
     * starts, so it opens once.
     */
    override fun onEventReceived(event: Event) {
        resumedFromBanner = true
        val task = pendingTask ?: return
        pendingTask = null
        startChatWithTask(task)
    }
    // A locked task, or the banner, opens the paywall.
    private fun requireLockedTask(isFeature: Boolean) {
        // With no attached activity, the paywall is not shown.
        val activity = activity ?: return
        // The source tells task taps apart from banner taps in the paywall call.
        val source = if (isFeature) "AiTasks_Task" else "AiTasks_Banner"
        menuSharedViewModel.subscriptionManager.showPaywall(activity, source, false, source)
    }

    private fun startChatWithTask(task: AiTask) {
        val category = aiTasksViewModel.findCategory(task = task)?.name.orEmpty()
        eventTracker.track(
            "Tasks_Open", mapOf("category" to category)
        )

        // task_section records the selected category id at open time, which may be "all" rather
        // than the task's own category.
        eventTracker.logFeatureOpen(
            mapOf(
                "name" to "task",
                "task_section" to aiTasksViewModel.uiState.value.selectedCategoryId,
                "task_name" to task.id,
                "source" to "home",
            )
        )
        // The chat screen receives the task through these extras; taskContentIds becomes an array
        // so putExtra can carry it.
        val intent = Intent(context, ChatActivity::class.java).apply {
            putExtra("roomId", "ai_tasks")
            putExtra("aiTaskId", task.id)
            putExtra("aiTaskContentIds", task.taskContentIds.toTypedArray())
            putExtra("featureOpenSource", "task")
        }
        startActivity(intent)
    }

    companion object {
        const val defaultIndex = 0
    }
}
