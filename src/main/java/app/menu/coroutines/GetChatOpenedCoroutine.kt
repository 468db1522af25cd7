package app.menu.coroutines

import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getChatOpened(viewModel: MenuSharedViewModel): String? {
    // Runs the repository read on the IO dispatcher; null passes through unchanged.
    return withContext(Dispatchers.IO) {
        viewModel.chatRepository.getChatOpened()
    }
}
