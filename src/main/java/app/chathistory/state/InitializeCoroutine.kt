/*
 * Sets showSubscription once at startup, then starts the history load without waiting for it. The
 * flag is false unless SmartManager.g is true, in which case it is the negation of fetchFlag().
 */
package app.chathistory.state

import androidx.lifecycle.viewModelScope
import com.obrino.screen.chathistory.ChatHistoryViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.fentavik.SmartManager

class InitializeCoroutine(
    private val viewModel: ChatHistoryViewModel,
) {
    suspend operator fun invoke() {
        val showSubscription: Boolean = if (!SmartManager.g) {
            false
        } else {
            !viewModel.subscriptionManager.fetchFlag()
        }
        // Используем retry механизм для атомарного обновления состояния
        viewModel.uiState.update {
            it.copy(
                showSubscription = showSubscription
            )
        }

        // Launched in viewModelScope, so invoke() returns before loading finishes.
        viewModel.viewModelScope.launch {
            LoadHistoryCoroutine(viewModel, "")()
        }
    }
}
