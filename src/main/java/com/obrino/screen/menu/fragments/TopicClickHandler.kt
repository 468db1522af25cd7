/*
 * Forwards a topic tap to the adapter's listener.
 */
package com.obrino.screen.menu.fragments

import model.Topic

class TopicClickHandler(private val adapter: IdeaAdapter) : Function1<Topic, Unit> {
    override fun invoke(topic: Topic) {
        adapter.listener.onTopicClick(topic)
    }
}
