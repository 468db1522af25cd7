/*
 * Shows the fairy chat's history screen. It inflates the layout and checks that every required
 * child view is present. It then sets the shared menu view model's current character to the fairy
 * and asks it to load all chat history. After that it places a HistoryFragment in the fragment
 * container. The back icon and the menu button both close the activity, and each resume re-runs
 * the subscription check against the same view model.
 */
package com.obrino.screen.writer.history

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.menu.coroutines.checkSubscription
import androidx.viewbinding.ViewBindings
import com.obrino.R
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import app.subscription.SubscriptionManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.BaseActivity
import o7.FairyChatHistoryBinding
import analytics.EventTracker

class FairyChatHistoryActivity : BaseActivity() {

    private lateinit var binding: FairyChatHistoryBinding
    /**
     * Activity-scoped view model from the viewModels() delegate; it is created lazily on first
     * access in onCreate and outlives configuration changes together with its uiState.
     */
    private val viewModel: MenuSharedViewModel by viewModels()

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var eventTracker: EventTracker

    companion object {
        val DEFAULT_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.fairy_chat_history, null, false)
        // Bind the required child views; a missing one fails with its resource name.
        binding = run bind@{
            // missingId is moved forward just before each lookup, so when a lookup returns null
            // the throw below names exactly that view; for example, if fairyHistoryMenu is absent,
            // execution falls out with missingId = R.id.fairyHistoryMenu.
            var missingId = R.id.fairyHistoryHeader
            val headerLayout = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.fairyHistoryHeader)
            if (headerLayout != null) {
                missingId = R.id.proActiveLayout
                val toolbar = ViewBindings.findChildViewById<ImageView>(root, R.id.proActiveLayout)
                if (toolbar != null) {
                    missingId = R.id.fairyHistoryMenu
                    val menuButton = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.fairyHistoryMenu)
                    if (menuButton != null) {
                        missingId = R.id.fragmentContainer
                        val fragmentContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.fragmentContainer)
                        if (fragmentContainer != null) {
                            missingId = R.id.fairyHistoryIcon
                            // The icon, menu icon, subtitle, title, top bar and tv_title are only
                            // checked for presence; the binding keeps the root plus the header,
                            // toolbar, menu button and fragment container.
                            if (ViewBindings.findChildViewById<ImageView>(root, R.id.fairyHistoryIcon) != null) {
                                missingId = R.id.fairyHistoryMenuIcon
                                if (ViewBindings.findChildViewById<ImageView>(root, R.id.fairyHistoryMenuIcon) != null) {
                                    missingId = R.id.fairyHistorySubtitle
                                    if (ViewBindings.findChildViewById<TextView>(root, R.id.fairyHistorySubtitle) != null) {
                                        missingId = R.id.fairyHistoryTitle
                                        if (ViewBindings.findChildViewById<TextView>(root, R.id.fairyHistoryTitle) != null) {
                                            missingId = R.id.settingTopBar
                                            if (ViewBindings.findChildViewById<RelativeLayout>(root, R.id.settingTopBar) != null) {
                                                missingId = R.id.tv_title
                                                if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_title) != null) {
                                                    // The cast requires the layout's root element to be
                                                    // a ConstraintLayout; any other root type fails here
                                                    // with a ClassCastException.
                                                    return@bind FairyChatHistoryBinding(
                                                        root as ConstraintLayout,
                                                        headerLayout,
                                                        toolbar,
                                                        menuButton,
                                                        fragmentContainer
                                                    )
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
            // Reached only when some lookup returned null; getResourceName turns the numeric id
            // into its readable resource name for the message.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        setContentView(binding.root)
        // Switch the shared history state to the fairy chat, before the load reads it
        val uiState = viewModel.uiState
        // Retry loop: if uiState changes between the read and compareAndSet, the set fails and the
        // copy is rebuilt from the newer value, so a concurrent update is not overwritten.
        do {
            val current = uiState.value
        } while (!uiState.compareAndSet(current, current.copy(currentCharacterName = "ai_fairy")))
        viewModel.fetchAllChatHistory()
        val fragment = HistoryFragment()
        // replace drops whatever fragment the container holds, and commit runs asynchronously on a
        // later main-thread pass; savedInstanceState is not checked, so after recreation a fresh
        // HistoryFragment is swapped in again.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()

        // Both the toolbar image and the menu button only finish the activity; no result is set.
        binding.toolbar.setOnClickListener {
            finish()
        }
        binding.menuButton.setOnClickListener {
            finish()
        }
        lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect { }
        }
    }

    override fun onResume() {
        super.onResume()
        // As in MenuActivity: the paid flag that the history's chat taps need, on every resume.
        viewModel.viewModelScope.launch { checkSubscription(viewModel) }
    }
}
