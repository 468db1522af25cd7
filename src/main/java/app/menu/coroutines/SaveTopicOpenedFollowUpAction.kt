/*
 * Calls saveTopicOpened with only a count and no topic id, on the IO dispatcher, suspending the
 * caller until the repository returns.
 */
package app.menu.coroutines

import app.chat.repository.saveTopicOpened
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveTopicOpenedFollowUpAction(private val viewModel: MenuSharedViewModel, private val count: Int) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            viewModel.chatRepository.saveTopicOpened(count)
        }
    }
}
