/*
 * Runs the repository's getTopicOpened call without a topic id on the IO dispatcher and returns
 * its Int result.
 */
package app.menu.coroutines

import app.chat.repository.getTopicOpened
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTopicOpened(viewModel: MenuSharedViewModel): Int {
    return withContext(Dispatchers.IO) {
        viewModel.chatRepository.getTopicOpened()
    }
}
