/*
 * Decides whether a send goes through. When fetchFlag returns true, the trimmed input is sent and
 * the field cleared. Otherwise the token limit, chat limit and remaining messages are checked in
 * that order, and the first failing check shows a handler or ad dialog instead.
 */
package app.translation

import androidx.lifecycle.lifecycleScope
import com.obrino.screen.translation.fragments.TranslationFragment
import kotlinx.coroutines.launch

internal suspend fun sendMessageCoroutine(fragment: TranslationFragment) {
    if (fragment.subscriptionManager.fetchFlag()) {
        val current = fragment.viewModel.mutableUiState.value
        val text = current.inputText.trim()
        fragment.viewModel.sendMessage(text)
        fragment.binding.inputText.text.clear()
        return
    }
    val current = fragment.viewModel.mutableUiState.value
    // Example: 5000 input tokens against a 4000 maximum go to handleTokenLimitExceeded. It is
    // launched separately, so this function returns at once without sending.
    if (current.tokensInput > current.maxTokens) {
        fragment.adRequested = false
        fragment.lifecycleScope.launch {
            handleTokenLimitExceeded(fragment, current.tokensInput, current.maxTokens)
        }
        return
    }
    if (current.isChatLimitReached) {
        fragment.showRewardedAdsDialog("chat_send")
        return
    }
    if (current.remainingMessages > 0) {
        val text = current.inputText.trim()
        fragment.viewModel.sendMessage(text)
        fragment.binding.inputText.text.clear()
    } else {
        fragment.showRewardedAdsDialog("chat_send")
    }
}
