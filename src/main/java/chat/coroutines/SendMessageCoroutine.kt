/*
 * Applies the outcome of a send to the view model's state. Success adds the event's message to the
 * chats, and a user message also spends one remaining message and is tracked, kept and saved.
 * Retry re-sends until the configured retry count is used up, then shows a no-connection error.
 * Any other event shows a temporary error. retryCount carries over between calls and is reset on
 * user success, on final failure and on other events.
 */
package chat.coroutines

import androidx.lifecycle.viewModelScope
import com.obrino.R
import com.obrino.screen.chat.ChatViewModel
import api.ChatEvent
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.ChatMessage

suspend fun ChatViewModel.sendMessageCoroutine(message: ChatMessage, event: ChatEvent) {
    when (event) {
        is ChatEvent.Success -> {
            // isTyping stays true after a user message while the reply is awaited, and turns false
            // when a non-user message arrives.
            mutableState.update {
                it.copy(
                    isTyping = event.message.isUser,
                    chats = it.chats.toList() + event.message,
                    isNetworkIssue = false,
                    isError = false,
                )
            }
            if (event.message.isUser) {
                // A chat counts as a friend chat when the session topic id contains "ai_friend",
                // and the first-message log then runs in its own coroutine.
                val isLorvaRio = session?.topic?.id?.contains("ai_friend") == true
                if (isLorvaRio) viewModelScope.launch { logFriendFirstMessage() }
                retryCount = 0
                val limitReached = subscriptionManager.fetchFlag()
                // When fetchFlag is true the limit is not spent and is kept at 1 or more.
                // Otherwise it drops by one, so 5 becomes 4, with no lower bound here.
                val newRemaining = if (limitReached) maxOf(mutableState.value.remainingMessageLimit, 1) else mutableState.value.remainingMessageLimit - 1
                chatRepository.setRemainingMessageLimit(newRemaining)
                mutableState.update { it.copy(remainingMessageLimit = newRemaining) }

                eventTracker.track("Chat_Request", mapOf("success" to "true"))
                viewModelScope.launch { logGrammarFirstUse() }
                messages += event.message
                tokenCounts[event.message.id] = tokenManager.countTokens(event.message.text)
                saveChatsCoroutine(listOf(event.message))
                appRepository.setAdsAfterFirstMessage()
                reviewDialogStateCheck()
            }
        }
        is ChatEvent.Retry -> {
            // Resend the message until the retry limit is reached, then report no connection
            val maxRetries = configManager.getRetryCount()
            // With maxRetries of 3, the first three Retry events re-send and the fourth shows the
            // no-connection error.
            if (retryCount < maxRetries) {
                retryCount += 1
                mutableState.update {
                    it.copy(
                        chats = chatList(),
                        chatText = context.getString(R.string.label_response_delay),
                        isNetworkIssue = true,
                        isError = false,
                    )
                }
                // The current response job is cancelled before handleSendMessage sends the same
                // message again.
                responseJob?.cancel()
                handleSendMessage(message)
            } else {
                mutableState.update {
                    it.copy(
                        isTyping = false,
                        chats = chatList(),
                        chatText = context.getString(R.string.label_response_no_connection),
                        isNetworkIssue = true,
                        isNoConnection = true,
                        isError = true,
                    )
                }
                responseJob?.cancel()
                retryCount = 0
            }
        }
        else -> {
            // The counter is reset so the next send starts with a full set of retries.
            retryCount = 0
            eventTracker.track("Chat_Request", mapOf("success" to "false"))
            mutableState.update {
                it.copy(
                    isTyping = false,
                    chats = chatList(),
                    chatText = context.getString(R.string.message_temporary_error),
                    isNetworkIssue = false,
                    isNoConnection = false,
                    isError = true,
                )
            }
        }
    }
}
