package app.menu.flows

import com.obrino.screen.menu.fragments.HomeFragment
import app.template.state.TemplateState
import kotlinx.coroutines.flow.FlowCollector

class HomeObserverJob(
    private val fragment: HomeFragment
) {

    suspend fun observe() {
        // Suspends until the coroutine is cancelled. Each TemplateState replaces the adapter contents.
        fragment.menuViewModel.templates.collect(HomeCollector(fragment))
    }

    private class HomeCollector(
        private val fragment: HomeFragment
    ) : FlowCollector<TemplateState> {

        override suspend fun emit(value: TemplateState) {
            // The adapter always holds exactly two entries, the grammar topics (header) first, then
            // the topic grid.
            fragment.menuAdapter.submitList(listOf(value.grammar, value.topics))
        }
    }
}
