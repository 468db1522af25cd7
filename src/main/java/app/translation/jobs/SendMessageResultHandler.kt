/*
 * Applies one ChatEvent from a send request to the translation UI state. Success replaces the last
 * message; only a complete message triggers bookkeeping such as first-response tracking, balance
 * update, stats, history save and the ad flag. Timeouts resend up to a configured limit, and every
 * other event is shown as a failure with retry.
 */
package app.translation.jobs

import androidx.lifecycle.viewModelScope
import api.ChatEvent
import com.obrino.R
import com.obrino.screen.translation.TranslationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ChatMessage

internal class SendMessageResultHandler(
    private val viewModel: TranslationViewModel,
    private val text: String,
    private val message: ChatMessage,
) {
    suspend operator fun invoke(result: ChatEvent) {
        val vm = viewModel
        if (result is ChatEvent.Success) {
            // Replace the pending placeholder with the latest response
            vm.uiState.update {
                // dropLast(1) relies on the last message being the placeholder or the previous
                // partial response, so each streamed update overwrites instead of appending;
                // isResponding stays true until isComplete.
                it.copy(
                    isResponding = !(result.data as ChatMessage).isComplete,
                    messages = it.messages.dropLast(1) + (result.data as ChatMessage),
                    isResponseDelayed = false,
                    showRetry = false
                )
            }

            // Partial results stop here, so the steps below run once per finished response.
            if (!(result.data as ChatMessage).isComplete) {
                return
            }

            val isFirstResponse = withContext(Dispatchers.IO) { vm.userRepository.isFirstResponse() }
            if (isFirstResponse) {
                withContext(Dispatchers.IO) { vm.userRepository.setFirstResponseLogged() }
                vm.eventTracker.track("Chat_First_Response", mapOf("feature" to "translate"))
            }

            vm.retryCount = 0

            // Subscribers keep at least 1 without spending, so 0 becomes 1 and 5 stays 5; others
            // lose one per response, so 5 becomes 4 and 0 becomes -1.
            val tokenBalance = vm.subscriptionManager.checkSubscription()
            val updatedBalance = if (tokenBalance) {
                maxOf(vm.uiState.value.remainingMessages, 1)
            } else {
                vm.uiState.value.remainingMessages - 1
            }

            vm.chatRepository.setRemainingMessageLimit(updatedBalance)

            vm.uiState.update { it.copy(remainingMessages = updatedBalance) }

            vm.eventTracker.track("Chat_Request", mapOf("success" to "true"))

            // Launched in viewModelScope, so it does not hold up this handler and is not tied to
            // the caller's job.
            vm.viewModelScope.launch {
                ReviewDialogStateCheck(vm)()
            }

            val responseMessage = result.data as ChatMessage
            vm.pendingMessages.add(responseMessage)

            // Get the number of words and UTF-8 bytes
            val wordCount = responseMessage.text.trim().split("\\s+".toRegex()).size
            val charCount = responseMessage.text.trim().toByteArray(Charsets.UTF_8).size
            // Keyed by message id; "  two words " gives (2, 9), and empty text gives (1, 0)
            // because splitting an empty string yields one element.
            vm.messageStats[responseMessage.id] = Pair(wordCount, charCount)

            vm.viewModelScope.launch {
                SaveTranslationResultHistory(vm, text, responseMessage.text)()
            }
            withContext(Dispatchers.IO) {
                vm.appRepository.setAdsAfterFirstMessage()
            }
            vm.onResponseCompleted()
            return
        }

        if (result is ChatEvent.Timeout) {
            // With a limit of 2, two consecutive timeouts retry (retryCount 1, then 2) and the
            // third gives up and resets the count.
            val maxRetries = withContext(Dispatchers.IO) { vm.chatConfigManager.getRetryCount() }
            val retries = vm.retryCount
            if (retries < maxRetries) {
                vm.retryCount = retries + 1
                vm.uiState.update {
                    it.copy(
                        messages = vm.messagesWithoutEmptyReply(),
                        error = vm.context.getString(R.string.label_response_delay),
                        isResponseDelayed = true,
                        showRetry = false
                    )
                }
                // The running job is cancelled before retryMessage resends the original message.
                vm.currentJob?.cancel()
                vm.retryMessage(message)
            } else {
                vm.uiState.update {
                    it.copy(
                        isResponding = false,
                        messages = vm.messagesWithoutEmptyReply(),
                        error = vm.context.getString(R.string.label_response_no_connection),
                        isResponseDelayed = true,
                        isConnectionLost = true,
                        showRetry = true
                    )
                }
                vm.currentJob?.cancel()
                vm.retryCount = 0
            }
            return
        }

        // Any event besides Success or Timeout ends here; resetting the counter gives a later
        // timeout the full retry allowance.
        vm.retryCount = 0
        vm.eventTracker.track("Chat_Request", mapOf("success" to "false"))
        vm.uiState.update {
            it.copy(
                isResponding = false,
                messages = vm.messagesWithoutEmptyReply(),
                error = vm.context.getString(R.string.message_temporary_error),
                isResponseDelayed = false,
                isConnectionLost = false,
                showRetry = true
            )
        }
    }
}
