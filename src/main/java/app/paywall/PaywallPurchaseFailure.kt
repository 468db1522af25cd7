package app.paywall

import com.obrino.screen.paywall.PaywallViewModel
import kotlinx.coroutines.flow.update

/**
 * Ends loading and hands the message to the screen, which shows it once; an empty message shows
 * nothing.
 */
class PaywallPurchaseFailure(private val viewModel: PaywallViewModel) : (String) -> Unit {
    override fun invoke(message: String) {
        viewModel.uiState.update { it.copy(isLoading = false, errorMessage = message) }
    }
}
