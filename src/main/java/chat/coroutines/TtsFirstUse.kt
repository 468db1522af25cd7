package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records the first use of Text-to-Speech (TTS) through the user repository on the IO dispatcher.
 */
suspend fun ChatViewModel.ttsFirstUse() = withContext(Dispatchers.IO) {
    // Switches to IO so the repository write never blocks the calling thread.
    userRepository.updateTtsFirstUse()
}
