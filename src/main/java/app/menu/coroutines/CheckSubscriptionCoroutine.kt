package app.menu.coroutines

import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.flow.update

/**
 * Checks the user subscription and updates the paid flag
 */
fun checkSubscription(viewModel: MenuSharedViewModel) {
    // Called without suspending, and the result always overwrites isPaidVersion.
    val isAppPurchased = viewModel.subscriptionManager.checkSubscription()
    viewModel.categoryState.update { currentState ->
        currentState.copy(isPaidVersion = isAppPurchased)
    }
}
