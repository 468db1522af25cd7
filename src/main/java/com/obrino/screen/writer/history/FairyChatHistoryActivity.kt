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

/**
 * Hosts HistoryFragment for the "ai_fairy" character. The toolbar and the menu button both only
 * close the screen.
 */
class FairyChatHistoryActivity : BaseActivity() {

    private lateinit var binding: FairyChatHistoryBinding
    private val viewModel: MenuSharedViewModel by viewModels()

    @Inject
    lateinit var analytics: SubscriptionManager

    @Inject
    lateinit var presenter: EventTracker

    companion object {
        val DEFAULT_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent. It is attached later through setContentView(binding.root).
        val root = layoutInflater.inflate(2131558432, null, false)
        // Bind the required child views; a missing one fails with its resource name.
        binding = run bind@{
            // missingId always holds the ID being looked up, so the exception names the first
            // absent view in this order.
            var missingId = 2131361988
            val headerLayout = ViewBindings.findChildViewById<ConstraintLayout>(root, 2131361988)
            if (headerLayout != null) {
                missingId = 2131361989
                val toolbar = ViewBindings.findChildViewById<ImageView>(root, 2131361989)
                if (toolbar != null) {
                    missingId = 2131362004
                    val menuButton = ViewBindings.findChildViewById<ConstraintLayout>(root, 2131362004)
                    if (menuButton != null) {
                        missingId = R.id.fragmentContainer
                        val fragmentContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.fragmentContainer)
                        if (fragmentContainer != null) {
                            missingId = 2131362297
                            if (ViewBindings.findChildViewById<ImageView>(root, 2131362297) != null) {
                                missingId = 2131362298
                                if (ViewBindings.findChildViewById<ImageView>(root, 2131362298) != null) {
                                    missingId = 2131362887
                                    if (ViewBindings.findChildViewById<TextView>(root, 2131362887) != null) {
                                        missingId = 2131362888
                                        if (ViewBindings.findChildViewById<TextView>(root, 2131362888) != null) {
                                            missingId = 2131362914
                                            if (ViewBindings.findChildViewById<RelativeLayout>(root, 2131362914) != null) {
                                                missingId = 2131362943
                                                if (ViewBindings.findChildViewById<TextView>(root, 2131362943) != null) {
                                                    // Only these five views are kept. The others are
                                                    // checked for presence but not stored. The root must
                                                    // be a ConstraintLayout, or the cast throws.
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
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        setContentView(binding.root)
        // Switch the shared history state to the fairy chat, before the load reads it
        val uiState = viewModel.uiState
        // Retries until no other writer changed the state between the read and the write. copy()
        // keeps every other field.
        do {
            val current = uiState.value
        } while (!uiState.compareAndSet(current, current.copy(currentCharacterName = "ai_fairy")))
        viewModel.fetchAllChatHistory()
        val fragment = HistoryFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace() clears any fragment already in the container. commit() schedules the change
        // rather than running it at once.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()

        binding.toolbar.setOnClickListener {
            finish()
        }
        binding.menuButton.setOnClickListener {
            finish()
        }
        // Collection suspends whenever the activity drops below RESUMED. The empty collector
        // discards every value.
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
