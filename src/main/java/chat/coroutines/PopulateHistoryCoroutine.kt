/*
 * Adds each history message to messages and records its token count, measured on the trimmed text
 * and keyed by message id.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import model.ChatMessage

suspend fun ChatViewModel.populateHistoryCoroutine(chatMessages: List<ChatMessage>) {
        chatMessages.forEach {
            messages += it
            tokenCounts[it.id] = tokenManager.countTokens(it.text.trim())
        }
    }
