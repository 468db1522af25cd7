package app.menu.coroutines

import model.Topic
import app.chat.repository.getTopicOpened
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getTopicOpened(viewModel: MenuSharedViewModel, selectedTopic: Topic): Int {
    return withContext(Dispatchers.IO) {
        // Looks up by the selected topic's id on IO.
        viewModel.chatRepository.getTopicOpened(selectedTopic.id)
    }
}
