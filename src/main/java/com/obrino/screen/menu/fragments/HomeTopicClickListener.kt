/*
 * Counts clicks on home topics, tracks them as analytics events, then hands off to the fragment's
 * ad flow. onTopicClick bumps an in-memory per-topic counter in resultMap and reads three stored
 * counters through runBlocking. These are the opens of this topic, the distinct topics opened, and
 * the chats opened. While a counter is below 5 it tracks a numbered event and saves the
 * incremented value in a coroutine on the view model's scope. The other two callbacks track
 * feature events and call showAds with fixed placement names.
 */
package com.obrino.screen.menu.fragments

import androidx.lifecycle.viewModelScope
import app.menu.coroutines.getChatOpened
import app.menu.coroutines.getTopicOpened
import app.menu.coroutines.SaveChatOpenedAction
import app.menu.coroutines.SaveTopicOpenedAction
import app.menu.coroutines.SaveTopicOpenedFollowUpAction
import app.menu.coroutines.loadTopicOpened
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import model.Topic

class HomeTopicClickListener(private val homeFragment: HomeFragment) : IdeaAdapter.IdeaAdapterListener {

    override fun onTopicClick(topic: Topic) {
        val topicId = topic.id
        // A topic missing from resultMap counts as 0, so its first click stores 1.
        homeFragment.resultMap[topicId] = (homeFragment.resultMap[topicId] ?: 0).plus(1)
        val emptyParams: Map<String, String> = emptyMap()
        homeFragment.eventTracker.track("ChatOpen", mapOf("count" to homeFragment.resultMap[topicId].toString(), "topic" to topicId))
        val topicCount = runBlocking { getTopicOpened(homeFragment.menuViewModel, topic) }
        // Only counts 0 to 4 are tracked and saved, giving events numbered 1 to 5; from 5 on,
        // nothing more is recorded for this topic.
        if (topicCount < 5) {
            // A count of 0 means this topic has never been opened, so the overall topic counter
            // advances only once per topic.
            if (topicCount == 0) {
                val count = runBlocking { loadTopicOpened(homeFragment.menuViewModel) }
                if (count < 5) {
                    homeFragment.eventTracker.track("TopicOpened_${count + 1}", emptyParams)
                    val viewModel = homeFragment.menuViewModel
                    // The save runs asynchronously, while the reads above block the calling thread
                    // until they return.
                    viewModel.viewModelScope.launch { SaveTopicOpenedFollowUpAction(viewModel, count + 1)() }
                }
            }
            // Example: topic "travel" with a stored count of 2 tracks "TopicOpened_travel_3" and
            // saves 3.
            homeFragment.eventTracker.track("TopicOpened_${topicId}_${topicCount + 1}", emptyParams)
            val viewModel = homeFragment.menuViewModel
            viewModel.viewModelScope.launch { SaveTopicOpenedAction(viewModel, topic, topicCount + 1)() }
        }
        val chatCount = runBlocking { getChatOpened(homeFragment.menuViewModel) }
        if (chatCount < 5) {
            homeFragment.eventTracker.track("ChatOpened_${chatCount + 1}", emptyParams)
            val viewModel = homeFragment.menuViewModel
            viewModel.viewModelScope.launch { SaveChatOpenedAction(viewModel, chatCount + 1)() }
        }
        // showAds only receives the id, so the full topic is kept on the fragment.
        homeFragment.pendingTopic = topic
        homeFragment.showAds(topicId)
    }

    override fun onMoreClick() {
        // Tracks the translator feature and uses "translator" as the ad placement.
        homeFragment.eventTracker.track("FeatureOpen", mapOf("name" to "translator"))
        homeFragment.showAds("translator")
    }

    override fun onRetryClick() {
        val emptyParams: Map<String, String> = emptyMap()
        // Tracks grammar-check use and opens the "grammar_correction" placement.
        homeFragment.eventTracker.track("GrammarCheck_Use", emptyParams)
        homeFragment.eventTracker.track("FeatureOpen", mapOf("name" to "grammar_correction"))
        homeFragment.showAds("grammar_correction")
    }
}
