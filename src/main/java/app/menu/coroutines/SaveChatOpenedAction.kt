/*
 * Calls the chat repository's saveChatOpened with the count on the IO dispatcher, suspending the
 * caller until the call returns.
 */
package app.menu.coroutines

import app.chat.repository.saveChatOpened
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveChatOpenedAction(private val viewModel: MenuSharedViewModel, private val count: Int) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            viewModel.chatRepository.saveChatOpened(count)
        }
    }
}
