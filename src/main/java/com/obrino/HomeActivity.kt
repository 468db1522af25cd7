package com.obrino

import app.subscription.AppConfig
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrino.screen.home.HomeViewModel
import fc.FeatureListener
import fc.FeatureParams
import gc.AdService
import java.util.UUID
import javax.inject.Inject
import l8.ChatTemplate
import l8.Topic
import analytics.EventTracker
import app.injection.HomeActivityBase
import app.injection.TopicAdapter
import app.injection.TopicChipAdapter

class HomeActivity : HomeActivityBase(), FeatureListener {

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var eventTracker: EventTracker

    var subscriptionManager: AdService? = null

    lateinit var containerView: ViewGroup

    lateinit var charLimitText: TextView

    lateinit var sendButton: ImageView

    lateinit var subscriptionButton: CardView

    var selectedTopic: Topic? = null

    var selectedTemplate: ChatTemplate? = null

    var shouldRefresh = false

    val topicAdapter by lazy {
        TopicChipAdapter(HomeTopicListener(this))
    }

    val templateAdapter by lazy {
        TopicAdapter(HomeTemplateListener(this))
    }

    val viewModel: HomeViewModel by viewModels()

    var pendingMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_screen)

        subscriptionManager = AdService(this, true, this)

        containerView = findViewById<ViewGroup>(R.id.containerView).apply {
            setOnClickListener { hideKeyboard() }
        }

        val topicRecyclerView: RecyclerView =
            findViewById<RecyclerView?>(R.id.topicRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.HORIZONTAL, false)
                adapter = topicAdapter
                itemAnimator = null
            }

        findViewById<RecyclerView?>(R.id.templateRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.VERTICAL, false)
            adapter = templateAdapter
            itemAnimator = null
        }

        findViewById<TextView?>(R.id.createYourAgentText).setOnClickListener {
            startActivity(Intent(this@HomeActivity, AgentActivity::class.java))
        }

        charLimitText = findViewById(R.id.charLimitText)
        // This shows the limit until the first state arrives; the collector then keeps it in step
        // with the message length, for example "12/500".
        charLimitText.text = "0/500"

        sendButton = findViewById<ImageView>(R.id.sendButton).apply {
            setOnClickListener {
                eventTracker.trackAppEvent(EventTracker.APP_CHAT_HOME_SUBMITTED, isInterstitialAds = true, subscriptionManager = subscriptionManager)

                // These three values are copied now because startChat runs later as a
                // FeatureListener callback, after the state may have changed.
                selectedTopic = viewModel.state.value.selectedTopic

                selectedTemplate = viewModel.state.value.selectedTemplate

                pendingMessage = viewModel.state.value.messageText

                if (!com.obrino.util.subscribed) {
                    selectPlan(this@HomeActivity)
                }
            }
        }

        subscriptionButton = findViewById(R.id.subscriptionButton)
        subscriptionButton.setOnClickListener { selectPlan(this) }

        viewModel.loadInitialState()

        // Collection runs only while the activity is resumed, so views are never updated when it
        // is off screen.
        lifecycleScope.launchWhenResumed {
            viewModel.state.collect { uiState ->
                topicAdapter.submitList(uiState.topics)

                templateAdapter.submitList(uiState.selectedTopic?.templates ?: emptyList())

                charLimitText.text = "${uiState.messageText.length}/500"

                // Blank or whitespace-only text keeps the button disabled and grey.
                sendButton.isEnabled = uiState.messageText.isNotBlank()

                val tintColorRes =
                    when {
                        uiState.messageText.isNotBlank() -> R.color.white
                        else -> R.color.dark_grey
                    }

                sendButton.setColorFilter(ContextCompat.getColor(this@HomeActivity, tintColorRes))

                subscriptionButton.setVisibility(if (uiState.showSubscriptionButton) View.VISIBLE else View.GONE)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        subscriptionManager?.let {
            // Detaching the listener stops the ad loader from calling back into this activity
            // after it is destroyed.
            it.adLoader.listener = null
        }
    }

    override fun onResume() {
        super.onResume()

        // The state is refreshed on every resume, not only after a chat.
        viewModel.refreshState()

        if (shouldRefresh) {
            subscriptionManager?.loadAd()
        }
    }

    override fun startChat(params: FeatureParams) {
        if (selectedTemplate != null) {
            // A selected template always needs its topic here; if the topic is null while a
            // template is set, this throws.
            val topic = selectedTopic!!
            val message = pendingMessage
            val intent = Intent(this, ChatActivity::class.java)
            // A fresh random room id is made on every call, so each chat started from a template
            // opens a new room.
            intent.putExtra("roomId", UUID.randomUUID().toString())
            intent.putExtra("topicId", topic.id)
            intent.putExtra("templateId", selectedTemplate?.id)
            intent.putExtra("message", message.trim())
            startActivity(intent)
        } else {
            startActivity(Intent(this, ChatActivity::class.java))
        }

        // The pending selection is cleared so a later callback cannot reuse it, and the next
        // onResume reloads an ad.
        selectedTopic = null
        selectedTemplate = null
        pendingMessage = ""
        shouldRefresh = true
    }
}
