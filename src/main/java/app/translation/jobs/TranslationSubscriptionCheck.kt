/*
 * Refreshes the subscription flag from the subscription manager and copies it into isSubscribed,
 * leaving the other UI state fields unchanged.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class TranslationSubscriptionCheck(
    private val viewModel: TranslationViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        val isPremium = viewModel.subscriptionManager.fetchFlag()
        viewModel.uiState.update { it.copy(isSubscribed = isPremium) }
    }
}
