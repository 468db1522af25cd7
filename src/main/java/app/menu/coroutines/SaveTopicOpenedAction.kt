package app.menu.coroutines

import app.chat.repository.saveTopicOpened
import model.Topic
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveTopicOpenedAction(private val viewModel: MenuSharedViewModel, private val topic: Topic, private val count: Int) {
    suspend operator fun invoke() {
        // Only the topic id and count reach the repository. No other Topic fields are passed.
        withContext(Dispatchers.IO) {
            viewModel.chatRepository.saveTopicOpened(topic.id, count)
        }
    }
}
