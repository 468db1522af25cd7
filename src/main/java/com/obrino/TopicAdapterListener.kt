package com.obrino

import model.Topic

/**
 * A tapped topic is held back while the interstitial shows; the chat opens once it closes.
 */
internal class TopicAdapterListener(private val activity: TopicActivity) : (Topic) -> Unit {
    override fun invoke(topic: Topic) {
        activity.pendingTopic = topic
        activity.adService.showAd(topic.id)
    }
}
