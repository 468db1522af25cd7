/*
 * Retries a user message: when subscriptionManager's flag is set it resends at once; otherwise it
 * offers the ad flow if rewarded ads need loading, or resends only while remainingMessageLimit is
 * above zero, bumping retryCount before each resend.
 */
package com.obrino

import model.ChatMessage

internal suspend fun ChatActivity.retryUserChat(userChat: ChatMessage) {
    if (subscriptionManager.fetchFlag()) {
        viewModel.retryCount++
        viewModel.sendMessage(userChat)
    } else {
        if (viewModel.rewardedAdsNeedLoad) {
            showWatchAdOrSend(0, "chat_retry")
        } else {
            if (viewModel.state.value.remainingMessageLimit > 0) {
                viewModel.retryCount++
                viewModel.sendMessage(userChat)
            }
        }
    }
}
