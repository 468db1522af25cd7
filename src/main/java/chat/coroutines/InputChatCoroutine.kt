package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

private suspend fun ChatViewModel.inputChatCoroutine(text: String) {
        // Waits 250 ms first; the stored value is clamped to zero or more.
        delay(250)
            val delay = responder.respond(text)

        _state.update {
            it.copy(
                maxTokens = maxOf(delay, 0),
            )
        }
    }
