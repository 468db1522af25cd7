package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records the first use of Speech-to-Text (STT) through the user repository on the IO dispatcher.
 */
suspend fun ChatViewModel.sttFirstUse() = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher so the repository write stays off the caller's thread.
    userRepository.updateSttFirstUse()
}
