/*
 * Sets up the menu state in order. It stores the paid flag and builds topic items from the topics
 * not starting with "old", selecting the first. It then splits the "old" topics into templates and
 * grammar, and launches a history reload.
 */
package app.menu.coroutines

import androidx.lifecycle.viewModelScope
import app.menu.model.ItemModel
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Initializes the menu state
 */
suspend fun initialize(viewModel: MenuSharedViewModel) {
    val isPaidVersion = viewModel.subscriptionManager.fetchFlag()
    viewModel.categoryState.update { currentState ->
        currentState.copy(isPaidVersion = isPaidVersion)
    }

    val allTopics = viewModel.chatRepository.topics

    // This filter ignores case, but the template filters below are case-sensitive, so an id such
    // as "Old_x" lands in neither list.
    val itemModels = allTopics
        .filterNot { topic ->
            topic.id.startsWith("old", ignoreCase = true)
        }
        .mapIndexed { index, topic ->
            ItemModel(topic = topic, isSelected = (index == 0))
        }

    // itemModels[0] throws if no topic survives the filter.
    viewModel.topicState.update { currentState ->
        currentState.copy(
            items = itemModels,
            selectedTopic = itemModels[0].topic
        )
    }

    val oldTopics = viewModel.chatRepository
        .topics
        .filter { it.id.startsWith("old") && !it.id.startsWith("old_grammar") }

    val oldGrammar = viewModel.chatRepository
        .topics
        .filter { it.id.startsWith("old_grammar") }

    viewModel.templateState.update { currentState ->
        currentState.copy(
            topics = oldTopics,
            grammar = oldGrammar
        )
    }

    viewModel.viewModelScope.launch {
        viewModel.loadHistory("")
    }
}
