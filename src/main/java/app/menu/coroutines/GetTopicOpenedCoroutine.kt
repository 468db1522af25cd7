package app.menu.coroutines

import app.topic.Topic
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getTopicOpened(viewModel: MenuSharedViewModel, selectedTopic: Topic): String? {
    return withContext(Dispatchers.IO) {
        // Looks up by the selected topic's id on IO; null passes through unchanged.
        viewModel.chatRepository.getTopicOpened(selectedTopic.id)
    }
}
