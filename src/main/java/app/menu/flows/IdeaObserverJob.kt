/*
 * Feeds each topic state to the idea screen: the topic list gets every item, and the template list
 * gets the selected topic's templates.
 */
package app.menu.flows

import com.obrino.screen.menu.fragments.IdeaFragment
import app.home.state.HomeUiState
import kotlinx.coroutines.flow.FlowCollector

class IdeaObserverJob(
    private val fragment: IdeaFragment
) {

    suspend fun observe() {
        fragment.menuViewModel.topics.collect(IdeaCollector(fragment))
    }

    private class IdeaCollector(
        private val fragment: IdeaFragment,
    ) : FlowCollector<HomeUiState> {

        override suspend fun emit(value: HomeUiState) {
            fragment.topicAdapter.submitList(value.items)
            // When no topic is selected, the template list is cleared.
            fragment.templateAdapter.submitList(value.selectedTopic?.templates ?: emptyList())
        }

    }

}
