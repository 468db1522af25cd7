package d8

import app.subscription.TierListLoader
import com.obrino.screen.settings.SettingsViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Refreshes the subscription state from Apphud and, for a user without one, loads the plan the
 * banner offers (the paywall's selected plan, else its first). The second argument is unused and
 * kept for the caller that passes null.
 */
class LoadSettingsBlock(
    private val viewModel: SettingsViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._state.update { it.copy(isLoading = true) }
        val manager = viewModel.subscriptionManager
        val items = if (manager.checkSubscription()) emptyList() else TierListLoader(manager).load()
        val product = (items.firstOrNull { it.isSelected } ?: items.firstOrNull())?.plan
        viewModel._state.update { it.copy(isLoading = false, product = product) }
    }
}
