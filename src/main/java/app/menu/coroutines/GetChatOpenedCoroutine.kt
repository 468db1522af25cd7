package app.menu.coroutines

import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getChatOpened(viewModel: MenuSharedViewModel): Int {
    // Runs the repository read on the IO dispatcher.
    return withContext(Dispatchers.IO) {
        viewModel.chatRepository.getChatOpened()
    }
}
