/*
 * Builds the friend list from the defaults, keeping each paid lock only while the subscription
 * flag is false, and replaces the idea state with it.
 */
package app.menu.coroutines

import app.lorvario.LorvaRio
import app.lorvario.LorvaRioState
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.flow.update

suspend fun loadLorvaRioList(viewModel: MenuSharedViewModel) {
    val aiFriends = LorvaRio.Defaults.defaultFriends().map { lorvaRio ->
        val lockedForFreeUser = lorvaRio.isPaidLocked
                && !viewModel.subscriptionManager.fetchFlag()
        lorvaRio.copy(isPaidLocked = lockedForFreeUser)
    }

    viewModel.ideaState.update {
        LorvaRioState(aiFriends)
    }
}
