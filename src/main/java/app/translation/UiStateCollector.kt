/*
 * Renders each emitted TranslationState onto the translation fragment's views and adapters, and
 * writes back to the same state flow to consume one-shot signals. A refreshMinutes other than -1
 * schedules one RefreshTimerTask and resets the field to -1. A non-empty error is toasted and then
 * cleared, and cancelAd detaches the ad manager's host and is then reset. These resets update the
 * flow being collected, so they may cause a further emission in which the consumed field no longer
 * triggers its action. Messages, footer actions, error lines and language bars are refreshed only
 * while the state is not loading.
 */
package app.translation

import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.translation.jobs.TranslationState
import chat.coroutines.ResponseAction
import app.model.ChatItem
import com.obrino.R
import com.obrino.screen.translation.fragments.TranslationFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UiStateCollector(private val fragment: TranslationFragment) : FlowCollector<TranslationState> {

    override suspend fun emit(value: TranslationState) {
        val state = value
        if (state.refreshMinutes != -1) {
            if (!fragment.timerRunning) {
                // Schedule a single refresh and consume the requested delay
                fragment.timerRunning = true
                // Minutes are converted to milliseconds, so 5 gives 5 * 60 * 1000 = 300000 ms. The
                // timerRunning flag stops a later emission from scheduling another task before
                // RefreshTimerTask clears it.
                fragment.timer.schedule(RefreshTimerTask(fragment), state.refreshMinutes * 60 * 1000L)
                fragment.viewModel.mutableUiState.update { it.copy(refreshMinutes = -1) }
            }
        }
        fragment.binding.progressBar.isVisible = state.isLoading
        fragment.binding.languageBar.isVisible = !state.isLoading
        fragment.binding.inputLayout.isVisible = !state.isLoading
        fragment.binding.inputText.isEnabled = !state.isLoading
        // The send button is enabled and purple only when there is at least one input token and
        // nothing is loading; otherwise it is disabled and grey.
        val enable = state.tokensInput > 0 && !state.isLoading
        fragment.binding.sendButton.isEnabled = enable
        fragment.binding.sendButton.setColorFilter(
            ContextCompat.getColor(
                fragment.binding.sendButton.context,
                if (state.tokensInput > 0 && !state.isLoading) R.color.purple_500 else R.color.grey
            )
        )
        if (!state.isLoading) {
            fragment.binding.emptyText.isVisible = state.messages.isEmpty()
            val adapterItems = state.messages.map { ChatItem(false, it) }
            fragment.chatAdapter.submitList(adapterItems)
            fragment.binding.recyclerView.smoothScrollToPosition(fragment.chatAdapter.itemCount)
            // Footer priority: a running stream shows Stop; otherwise Regenerate needs both retry
            // and messages left; otherwise None.
            val footerActions = if (state.isStreaming) listOf(ResponseAction.Stop)
            else if (state.showRetry && state.remainingMessages > 0) listOf(ResponseAction.Regenerate)
            else listOf(ResponseAction.None)
            fragment.tertiaryAdapter.submitList(footerActions)

            // When none of the error cases match, the current list is left unchanged
            if (state.remainingMessages <= 0) {
                // With no messages left, the daily-limit text replaces any retry error or quota
                // message.
                val quota = state.dailyMessageLimit
                fragment.secondaryAdapter.submitList(listOf(fragment.getString(R.string.err_daily_limit, quota)))
            } else when {
                state.showRetry && state.error.isNotBlank() ->
                    fragment.secondaryAdapter.submitList(listOf(state.error))
                state.showRetry && state.isConnectionLost && state.error.isNotBlank() ->
                    fragment.secondaryAdapter.submitList(listOf(state.error))
                state.isChatLimitReached ->
                    fragment.secondaryAdapter.submitList(listOf(fragment.getString(R.string.error_quota)))
                !state.showRetry ->
                    fragment.secondaryAdapter.submitList(emptyList())
            }

            // This runs on every non-loading emission, whether or not a send was attempted.
            fragment.lifecycleScope.launch {
                handleTokenLimitExceeded(fragment, state.tokensInput, state.maxTokens)
            }

            val first = state.sourceLanguage
            fragment.binding.sourceLanguageFlag.setImageResource(first.flagResource)
            fragment.binding.sourceLanguageText.text = fragment.getString(first.labelStringResource)
            val second = state.targetLanguage
            fragment.binding.targetLanguageFlag.setImageResource(second.flagResource)
            fragment.binding.targetLanguageText.text = fragment.getString(second.labelStringResource)
        }
        // The toast sits outside the loading check, so errors show even while loading.
        if (state.error.isNotEmpty()) {
            Toast.makeText(fragment.context, state.error, Toast.LENGTH_SHORT).show()
            fragment.viewModel.mutableUiState.update { it.copy(error = "") }
        }
        if (state.cancelAd) {
            val manager = fragment.rewardedAdManager
            if (manager != null) {
                manager.manager.host = null
            }
            fragment.viewModel.mutableUiState.update { it.copy(cancelAd = false) }
        }
    }
}
