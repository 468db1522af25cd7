/*
 * Every item whose topic id matches the given topic becomes selected, every other item is
 * deselected, and the topic is stored as selectedTopic.
 */
package app.menu.coroutines

import model.Topic
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.flow.update

class SelectTopicAction(private val viewModel: MenuSharedViewModel, private val topic: Topic) {
    suspend operator fun invoke() {
        val items = viewModel.topicState.value.items.map {
            it.copy(isSelected = it.topic.id == topic.id)
        }
        viewModel.topicState.update { it.copy(items = items, selectedTopic = topic) }
    }

}
