/*
 * Shows topics from the view model's UI state in a single-column list and opens a chat once an ad
 * is closed. When the ad is dismissed, the held topic, if any, starts the chat screen with its id,
 * and a flag makes each later resume load another ad. The ad service is created last in onCreate
 * with this activity as its listener.
 */
package com.obrino

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrino.screen.topic.TopicViewModel
import binding.TopicBinding
import app.BaseActivity
import app.menu.flows.TopicAdapter
import app.feature.AdCloseListener
import app.feature.FeatureParams
import model.Topic
import app.ads.AdService

class TopicActivity: BaseActivity(), AdCloseListener {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    private val adapter by lazy { TopicAdapter(TopicAdapterListener(this)) }
    private val viewModel: TopicViewModel by viewModels()

    lateinit var listView: RecyclerView
    lateinit var binding: TopicBinding

    lateinit var adService: AdService
    /**
     * Cleared on every dismissal, so a topic starts the chat screen at most once.
     */
    var pendingTopic: Topic? = null
    private var navigatePending: Boolean = false

    override fun onAdDismissed(adEvent: FeatureParams) {
        pendingTopic?.let {
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("topicId", it.id)
            startActivity(intent)
        }
        pendingTopic = null
        // This is set even when no topic was held, and it stays true, so every later onResume
        // reloads an ad.
        navigatePending = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        listView = findViewById(R.id.topicListView)
        listView.layoutManager = GridLayoutManager(this, 1)
        listView.adapter = adapter

        // Collection is suspended while the activity is below started.
        lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect {
                adapter.submitList(it.topics)
            }
        }

        adService = AdService(this, true, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded because reading an unset lateinit property throws.
        if (::adService.isInitialized) {
            adService.loader.listener = null
        }
    }

    override fun onResume() {
        super.onResume()
        if (navigatePending) {
            if (::adService.isInitialized) {
                adService.loadAd()
            }
        }
    }
}
