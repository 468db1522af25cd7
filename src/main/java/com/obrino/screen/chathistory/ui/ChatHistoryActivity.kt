/*
 * Builds the chat history screen by inflating its layout by hand, checking that each required view
 * exists and assembling the binding from them. It wires the list adapter, the selection, delete,
 * navigation and pro buttons, debounced search and a back-press callback. Work runs as coroutines
 * on the view model's scope, with the list loader tied to the resumed lifecycle. The view model,
 * adapter and selecting flag are shared with ChatClickHandler, and onResume rechecks the
 * subscription each time.
 */
package com.obrino.screen.chathistory.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import analytics.EventTracker
import app.chat.list.ChatListAdapter
import app.chathistory.state.CheckSubscriptionCoroutine
import app.chathistory.state.DeleteChatsCoroutine
import app.chathistory.state.InitializeCoroutine
import app.chathistory.ui.BackPressCallback
import app.BaseActivity
import app.chathistory.ui.ChatListLoader
import app.chathistory.ui.SearchListener
import app.click.ViewClickListener
import app.clicks.NavClickListener
import app.databinding.ChatHistoryBinding
import app.injection.ClickHandler
import app.subscription.SubscriptionManager
import com.obrino.R
import com.obrino.screen.chathistory.ChatHistoryViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import util.DebouncedTextWatcher

class ChatHistoryActivity : BaseActivity() {

    /**
     * Creates the view model on first access of viewModel from this activity's store, default
     * factory and creation extras, so the same instance is kept across configuration changes.
     */
    private val viewModelLazy = ViewModelLazy(ChatHistoryViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory }, {
      defaultViewModelCreationExtras
    })
    val viewModel: ChatHistoryViewModel by viewModelLazy

    /**
     * Created on first access; its click handler reads selecting, viewModel and eventTracker from
     * this activity when a row is tapped.
     */
    val adapter by lazy { ChatListAdapter(ChatClickHandler(this)) }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ChatHistoryBinding

    @Inject
    internal lateinit var subscriptionManager: SubscriptionManager
    @Inject
    internal lateinit var eventTracker: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent and only attached by setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_chat_history, null, false)
        // Looks up a view of the layout, failing with the resource name of the missing one
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Each lookup throws if its id is absent, so a layout missing any of these views fails
        // here in onCreate; the lookups whose result is discarded serve only as that check.
        val divider = requireView<View>(R.id.chatHistoryEmptyLayout)
        val navButton = requireView<ImageButton>(R.id.closeSelectionButton)
        val selectButton = requireView<ImageButton>(R.id.deleteSelectedButton)
        val clearButton = requireView<ConstraintLayout>(R.id.selectButton)
        val cancelButton = requireView<ConstraintLayout>(R.id.chatHistoryDoneLayout)
        val proButton = requireView<CardView>(R.id.proButtonLayout)
        val headerText = requireView<TextView>(R.id.historyEmptyText)
        requireView<ImageView>(R.id.historyEmptyIcon)
        requireView<ImageView>(R.id.chatHistoryClearIcon)
        requireView<ImageView>(R.id.bannerImage)
        requireView<LinearLayout>(R.id.chatHistoryButtonsLayout)
        requireView<ConstraintLayout>(R.id.historyHeader)
        requireView<TextView>(R.id.chatHistoryPaywallText)
        val recyclerView = requireView<RecyclerView>(R.id.chatHistoryList)
        val searchInput = requireView<EditText>(R.id.searchField)
        val toolbar = requireView<Toolbar>(R.id.toolbar)
        requireView<TextView>(R.id.chatHistoryDeleteText)
        requireView<TextView>(R.id.chatHistoryCancelText)
        requireView<TextView>(R.id.historyTitle)
        requireView<TextView>(R.id.chatHistoryEmptyText)
        // The root cast to ConstraintLayout and the looked-up views are passed by position, so
        // this order must match the binding constructor's parameters.
        binding = ChatHistoryBinding(
            view as ConstraintLayout, divider, navButton, selectButton, clearButton,
            cancelButton, proButton, headerText, recyclerView, searchInput, toolbar
        )
        setContentView(binding.root)

        // Making the toolbar the action bar routes its home arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(binding.toolbar)
       supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }

        val manager = LinearLayoutManager(this)
        binding.recyclerView.apply {
            layoutManager = manager
            adapter = this@ChatHistoryActivity.adapter
        }

        // Runs on viewModelScope, so it is tied to the view model's lifetime rather than to this
        // activity instance.
        viewModel.viewModelScope.launch { InitializeCoroutine(viewModel)() }

        // launchWhenResumed suspends the loader while the activity is below the resumed state and
        // cancels it when the lifecycle is destroyed.
        lifecycleScope.launchWhenResumed { ChatListLoader(this@ChatHistoryActivity)() }

        binding.selectButton.setOnClickListener(ClickHandler(this, 5))
        binding.navButton.setOnClickListener(NavClickListener(this, 5))
        // Leaving selection mode resets both the view model's selection and the adapter's
        // checklist display.
        binding.cancelButton.setOnClickListener { viewModel.setSelectionMode(false); adapter.setShowChecklist(false) }
        binding.clearButton.setOnClickListener { viewModel.viewModelScope.launch { DeleteChatsCoroutine(viewModel)() } }
        binding.proButton.setOnClickListener(ViewClickListener(this, 5))
        binding.searchField.apply {
            addTextChangedListener(DebouncedTextWatcher(
                1500L,
                SearchListener(this@ChatHistoryActivity)
            ))
        }

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started and is removed on destroy.
        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(this)
        )
    }

    /**
     * The home arrow closes the screen; any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when(item.itemId){
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }


    /**
     * Rechecks the subscription each time the screen returns to the foreground, not only when it
     * is created.
     */
    override fun onResume() {
        super.onResume()
        viewModel.viewModelScope.launch {
            CheckSubscriptionCoroutine(
                viewModel = viewModel
            )()
        }
    }

    /**
     * Read by ChatClickHandler: true makes a tap toggle the chat's selection, false opens the
     * chat.
     */
    var selecting: Boolean = false
}
