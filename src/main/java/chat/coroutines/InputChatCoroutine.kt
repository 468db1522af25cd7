/*
 * Waits 250 ms, counts the tokens in the text, then stores that count in the state, never below
 * zero.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun ChatViewModel.inputChatCoroutine(text: String) {
        delay(250)
            val tokenCount = tokenManager.countTokens(text)

        mutableState.update {
            it.copy(
                tokens = maxOf(tokenCount, 0),
            )
        }
    }
