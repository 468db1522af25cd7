/*
 * Re-checks the subscription, then sets showSubscription: false when SmartManager.g is false,
 * otherwise true only if fetchFlag() returns false.
 */
package app.chathistory.state

import com.obrino.screen.chathistory.ChatHistoryViewModel
import kotlinx.coroutines.flow.update
import org.fentavik.SmartManager

class CheckSubscriptionCoroutine(
    private val viewModel: ChatHistoryViewModel,
) {
    suspend operator fun invoke() {
        // Awaited first, so fetchFlag() is read only after this check completes.
        viewModel.subscriptionManager.checkSubscription()
        val flag = if (!SmartManager.g) {
            false
        } else {
            !viewModel.subscriptionManager.fetchFlag()
        }

        // Используем retry механизм для атомарного обновления состояния подписки
        viewModel.uiState.update {
            it.copy(
                showSubscription = flag
            )
        }
    }
}
