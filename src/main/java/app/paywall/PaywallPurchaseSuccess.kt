package app.paywall

import com.obrino.screen.paywall.PaywallViewModel
import kotlinx.coroutines.flow.update

/**
 * Ends loading and sends the paywall to the menu once a purchase or restore left a subscription.
 */
class PaywallPurchaseSuccess(private val viewModel: PaywallViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.uiState.update { it.copy(isLoading = false, navigateToMenu = true) }
    }
}
