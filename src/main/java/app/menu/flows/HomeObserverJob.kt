package app.menu.flows

import com.obrino.screen.menu.fragments.HomeFragment
import home.MenuState
import kotlinx.coroutines.flow.FlowCollector

class HomeObserverJob(
    private val fragment: HomeFragment
) {

    suspend fun observe() {
        // Suspends until the coroutine is cancelled. Each MenuState replaces the adapter contents.
        fragment.menuViewModel.uiState.collect(HomeCollector(fragment))
    }

    private class HomeCollector(
        private val fragment: HomeFragment
    ) : FlowCollector<MenuState> {

        override suspend fun emit(value: MenuState) {
            // The adapter always holds exactly two entries, primary section first, then secondary.
            fragment.menuAdapter.submitList(listOf(value.primarySection, value.secondarySection))
        }
    }
}
