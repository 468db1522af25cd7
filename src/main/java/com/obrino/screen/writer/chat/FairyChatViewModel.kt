package com.obrino.screen.writer.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ChatEvent
import apimodel.ApiMessage
import app.chat.model.ChatSession
import app.chat.repository.ChatRepository
import app.chat.repository.getRoom
import app.chat.repository.loadChatHistory
import app.chat.repository.saveChats
import com.obrino.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import app.subscription.SubscriptionManager
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import l8.ChatUiState
import model.ChatMessage
import model.Topic
import o8.AgeMenuItem
import p8.defaultAgeMenuItems

@HiltViewModel
class FairyChatViewModel @Inject constructor(
    internal val subscriptionManager: SubscriptionManager,
    @ApplicationContext val context: Context?,
    private val chatRepository: ChatRepository
) : ViewModel() {

    /**
     * Starts at 1 and is exposed read-only through remainingCountFlow.
     */
    private val remainingCount = MutableStateFlow(1)

    internal val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    val remainingCountFlow: StateFlow<Int> = remainingCount.asStateFlow()

    /**
     * One list shared by every fragment that obtains this ViewModel through activityViewModels.
     */
    var ageMenuItems: List<AgeMenuItem> = defaultAgeMenuItems

    fun decreaseRemainingCount() {
        // Read then write, with no lower bound. From 1, two calls give -1.
        remainingCount.value = remainingCount.value - 1
    }

    /** The stored room of this chat; a new chat gets one with its first message. */
    private var session: ChatSession? = null
    private var loadJob: Job? = null

    /**
     * Reads the backend's config, then the stored messages of roomId, ahead of any sent meanwhile;
     * null starts a new chat. Runs once per view model.
     */
    fun loadChat(roomId: String?) {
        if (loadJob != null) return
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            chatRepository.fetchChatConfig()
            val messages = if (roomId != null) {
                session = chatRepository.getRoom(roomId)?.copy(topic = fairyTopic)
                chatRepository.loadChatHistory(roomId)
            } else emptyList()
            _uiState.update { it.copy(isLoading = false, messages = messages + it.messages) }
        }
    }

    /**
     * Shows and stores the user's text, sends the chat to the backend and shows and stores the
     * reply; an unpaid user uses up one free fairy tale per reply. Blank text is not sent.
     */
    fun sendMessage(text: String) {
        if (text.isBlank()) return
        val message = ChatMessage(UUID.randomUUID().toString(), text.trim(), true, Date(), true)
        _uiState.update { it.copy(messages = it.messages + message, isTyping = true, isError = false) }
        viewModelScope.launch {
            loadJob?.join()
            val room = session
                ?: chatRepository.createRoom(UUID.randomUUID().toString(), fairyTopic.id, message.text.take(50))
                    ?.copy(topic = fairyTopic)
            session = room
            room?.let { chatRepository.saveChats(listOf(message), it) }
            val event = chatRepository.sendChat(apiMessages())
            if (event is ChatEvent.Success) {
                val reply = event.message
                _uiState.update { it.copy(messages = it.messages + reply, isTyping = false) }
                room?.let { chatRepository.saveChats(listOf(reply), it) }
                if (!uiState.value.isPaid) decreaseRemainingCount()
            } else {
                _uiState.update { it.copy(isTyping = false, isError = true) }
            }
        }
    }

    /** The writer's prompt for the selected age group, then the chat so far. */
    private fun apiMessages(): List<ApiMessage> {
        val age = ageMenuItems.firstOrNull { it.isSelected } ?: ageMenuItems.firstOrNull()
        val prompt = if (context != null && age != null) {
            listOf(ApiMessage("system", context.getString(R.string.fairy_prompt, context.getString(age.titleRes))))
        } else emptyList()
        return prompt + uiState.value.messages.map { ApiMessage(if (it.isUser) "user" else "assistant", it.text) }
    }

    /** Hides the limit banner. */
    fun cancelTimerCloseButton() {
        _uiState.update { it.copy(timerClosed = true) }
    }

    companion object {
        /** Writer chats are stored as rooms of this topic. */
        val fairyTopic = Topic("ai_fairy", "ai_fairy", "Fairy tale", emptyList())
    }
}
