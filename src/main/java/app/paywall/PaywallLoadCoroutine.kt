package app.paywall

import app.subscription.TierListLoader
import com.obrino.screen.paywall.PaywallViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Loads the paywall's plans from the Apphud paywalls; the loading flag is set while it runs. The
 * second argument is unused and kept for the callers that pass null.
 */
class PaywallLoadCoroutine(
    private val viewModel: PaywallViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setLoading(true)
        val plans = TierListLoader(viewModel.subscriptionManager).load()
        viewModel.uiState.update { it.copy(plans = plans, isLoading = false) }
    }
}
