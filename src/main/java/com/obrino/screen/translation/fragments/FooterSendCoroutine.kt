/*
 * Retries a user chat message. When subscriptionManager.fetchFlag() returns true it always counts
 * and retries. Otherwise a shown retry state opens the rewarded-ads dialog, and only a positive
 * remainingMessages lets the retry through.
 */
package com.obrino.screen.translation.fragments

import model.ChatMessage

/**
 * Coroutine that checks the subscription flag and then sends the given user chat again.
 */
internal class FooterSendCoroutine(
    private val fragment: TranslationFragment,
    private val userChat: ChatMessage,
) {
    suspend fun run() {
        with(fragment) {
            if (subscriptionManager.fetchFlag()) {
                viewModel.sentCount++
                viewModel.retryMessage(userChat)
            } else {
                // showRetry is checked first, so with both set the dialog wins; with neither (for
                // example remainingMessages 0) nothing happens.
                if (viewModel.mutableUiState.value.showRetry) {
                    showRewardedAdsDialog("chat_retry")
                } else if (viewModel.mutableUiState.value.remainingMessages > 0) {
                    viewModel.sentCount++
                    viewModel.retryMessage(userChat)
                }
            }
        }
    }
}
