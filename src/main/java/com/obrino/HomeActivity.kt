/*
 * Home screen where the user picks a topic chip and a template, types a message and submits it
 * toward ChatActivity. Each emission of the view model's state refreshes both lists, the character
 * counter, the send button's enabled state and tint, and the subscription button's visibility.
 * Pressing send copies the chosen topic, template and message into fields and shows the paywall
 * when the subscription check fails. onFeatureResult, the FeatureListener callback this activity
 * registers with AdService, reads those fields to open ChatActivity, then clears them and flags an
 * ad reload for the next resume.
 */
package com.obrino

import app.subscription.SubscriptionManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrino.screen.home.HomeViewModel
import app.feature.FeatureListener
import app.feature.FeatureParams
import app.ads.AdService
import java.util.UUID
import javax.inject.Inject
import model.ChatTemplate
import model.Topic
import analytics.EventTracker
import app.injection.HomeActivityBase
import app.injection.TopicAdapter
import app.menu.flows.TopicChipAdapter

class HomeActivity : HomeActivityBase(), FeatureListener {

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Created in onCreate with this activity as its listener; onDestroy detaches the loader's
     * listener.
     */
    var adService: AdService? = null

    lateinit var containerView: ViewGroup

    lateinit var charLimitText: TextView

    lateinit var sendButton: ImageView

    lateinit var subscriptionButton: CardView

    /**
     * This field, selectedTemplate and pendingMessage hold what send captured until
     * onFeatureResult consumes and resets them.
     */
    var selectedTopic: Topic? = null

    var selectedTemplate: ChatTemplate? = null

    /**
     * Set true by onFeatureResult so that the next onResume calls loadAd.
     */
    var shouldRefresh = false

    val topicAdapter by lazy {
        TopicChipAdapter(CategoryActivateHandler(this))
    }

    val templateAdapter by lazy {
        TopicAdapter(TemplateClickHandler(this))
    }

    val viewModel: HomeViewModel by viewModels()

    var pendingMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_screen)

        adService = AdService(this, true, this)

        containerView = findViewById<ViewGroup>(R.id.containerView).apply {
            // Tapping empty background space dismisses the soft keyboard.
            setOnClickListener { hideKeyboard() }
        }

        val topicRecyclerView: RecyclerView =
            findViewById<RecyclerView?>(R.id.topicRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.HORIZONTAL, false)
                adapter = topicAdapter
                // With no item animator, each resubmitted list is applied without change
                // animations.
                itemAnimator = null
            }

        findViewById<RecyclerView?>(R.id.templateRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.VERTICAL, false)
            adapter = templateAdapter
            itemAnimator = null
        }

        charLimitText = findViewById(R.id.charLimitText)
        // Shown before the first state emission, which replaces it with the real count.
        charLimitText.text = "0/500"

        sendButton = findViewById<ImageView>(R.id.sendButton).apply {
            setOnClickListener {
                eventTracker.trackAppEvent(EventTracker.APP_CHAT_HOME_SUBMITTED, isInterstitialAds = true, subscriptionManager = subscriptionManager)

                // These three values are copied from state at tap time, so later state changes
                // don't alter what onFeatureResult sends.
                selectedTopic = viewModel.state.value.selectedTopic

                selectedTemplate = viewModel.state.value.selectedTemplate

                pendingMessage = viewModel.state.value.message

                // Only non-subscribers see the paywall from this tap.
                if (!subscriptionManager.checkSubscription()) {
                    subscriptionManager.showPaywall(this@HomeActivity, "Home", false, "Home")
                }
            }
        }

        subscriptionButton = findViewById(R.id.subscriptionButton)
        subscriptionButton.setOnClickListener { subscriptionManager.showPaywall(this, "Home", false, "Home") }

        viewModel.loadInitialState()

        // Collection runs only while the activity is resumed and is suspended otherwise.
        lifecycleScope.launchWhenResumed {
            viewModel.state.collect { uiState ->
                topicAdapter.submitList(uiState.items)

                // With no selected topic, the template list is emptied.
                templateAdapter.submitList(uiState.selectedTopic?.templates ?: emptyList())

                // For example, the message "hello" shows "5/500".
                charLimitText.text = "${uiState.message.length}/500"

                // A whitespace-only message such as "   " disables send, and the tint below turns
                // dark grey.
                sendButton.isEnabled = uiState.message.isNotBlank()

                val tintColorRes =
                    when {
                        uiState.message.isNotBlank() -> R.color.white
                        else -> R.color.dark_grey
                    }

                sendButton.setColorFilter(ContextCompat.getColor(this@HomeActivity, tintColorRes))

                subscriptionButton.setVisibility(if (uiState.showSubscriptionButton) View.VISIBLE else View.GONE)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching the listener keeps the loader from calling back into this destroyed activity.
        adService?.let {
            it.loader.listener = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshing on every resume picks up changes made elsewhere, for example after returning
        // from the paywall.
        viewModel.refreshState()

        if (shouldRefresh) {
            adService?.loadAd()
        }
    }

    override fun onFeatureResult(params: FeatureParams) {
        if (selectedTemplate != null) {
            // The not-null assertion assumes a topic was captured whenever a template was;
            // otherwise this throws.
            val topic = selectedTopic!!
            val message = pendingMessage
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("roomId", UUID.randomUUID().toString())
            intent.putExtra("topicId", topic.id)
            intent.putExtra("templateId", selectedTemplate?.id)
            intent.putExtra("message", message.trim())
            startActivity(intent)
        } else {
            // Without a captured template, ChatActivity opens with no extras.
            startActivity(Intent(this, ChatActivity::class.java))
        }

        // Clearing the captured fields means a later result with no new send takes the plain-chat
        // branch.
        selectedTopic = null
        selectedTemplate = null
        pendingMessage = ""
        shouldRefresh = true
    }

    private fun hideKeyboard() {
        // With no focused view there is no window token, so there is nothing to hide.
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
