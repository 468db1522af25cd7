package com.obrino.screen.chat

import analytics.EventTracker
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ChatEvent
import apimodel.ApiMessage
import app.chat.model.ChatSession
import app.chat.repository.ChatRepository
import app.chat.repository.getRemainingMessageLimit
import app.chat.repository.getRoom
import app.chat.repository.loadChatHistory
import app.chat.repository.saveLastDate
import app.lorvario.LorvaRio
import app.repository.AppRepository
import app.subscription.SubscriptionManager
import app.user.firstuse.LastReviewDialogShowQuery
import app.user.firstuse.SttFirstUseQuery
import app.user.firstuse.TtsFirstUseQuery
import app.user.firstuse.UserRepository
import chat.coroutines.ChatState
import chat.coroutines.firstMessageCoroutine
import chat.coroutines.firstResponseCoroutine
import chat.coroutines.inputChatCoroutine
import chat.coroutines.lorvaRioOpenCoroutine
import chat.coroutines.populateHistoryCoroutine
import chat.coroutines.resetLimitCoroutine
import chat.coroutines.saveChatsCoroutine
import chat.coroutines.grammarFirstUseCoroutine
import chat.coroutines.sendMessageCoroutine
import chat.coroutines.sttFirstUseCoroutine
import chat.coroutines.addMessageCounter
import chat.coroutines.addPlaceholderMessage
import config.ChatConfigManager
import config.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lorvario.repository.AiFriendsRepository
import lorvario.repository.LoadChatHistoryCoroutine
import model.ChatMessage
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * State and work of the chat screen: loads a room (or an AI friend's chat), sends messages to the
 * backend through the repository, counts tokens and the day's messages, and stores the chat.
 */
class ChatViewModel(
    val context: Context,
    val chatRepository: ChatRepository,
    val configManager: ChatConfigManager,
    val tokenManager: TokenManager,
    val userRepository: UserRepository,
    val subscriptionManager: SubscriptionManager,
    val appRepository: AppRepository,
    val aiFriendsRepository: AiFriendsRepository,
    val eventTracker: EventTracker,
) : ViewModel() {

    val mutableState = MutableStateFlow(ChatState())
    val state: StateFlow<ChatState> = mutableState.asStateFlow()

    /** The conversation sent to the backend, and each message's token count by message id. */
    val messages = mutableListOf<ChatMessage>()
    val tokenCounts = mutableMapOf<String, Int>()

    var session: ChatSession? = null
    var tokenCountJob: Job? = null
    var responseJob: Job? = null
    var retryCount = 0
    var rewardedAdsNeedLoad = false

    val isLorvaRio: Boolean get() = state.value.isLorvaRio
    val isNewChat: Boolean get() = isLorvaRio
    val maxTokens: Int get() = state.value.maxTokens

    private var lorvaRio: LorvaRio? = null

    fun getLorvaRio(id: String?): LorvaRio =
        LorvaRio.Defaults.defaultFriends().firstOrNull { it.id == id } ?: LorvaRio.Defaults.defaultFriends()[0]

    suspend fun loadLorvaRio(friendId: String?) = lorvaRioOpenCoroutine(friendId ?: "")

    /**
     * Reads the backend's config, starts a new day's message count, and loads the stored chat of
     * the room (or of the AI friend, whose id is the room id).
     */
    suspend fun loadChat(roomId: String, topicId: String, isLorvaRio: Boolean) {
        mutableState.update { it.copy(isLoading = true, isLorvaRio = isLorvaRio) }
        val config = withContext(Dispatchers.IO) { chatRepository.fetchChatConfig() }
        val isPaid = subscriptionManager.fetchFlag()
        val today = LocalDate.now()
        val remaining = if (today.toString() == chatRepository.getLastDate()) {
            chatRepository.getRemainingMessageLimit()
        } else {
            chatRepository.saveLastDate(today)
            chatRepository.setRemainingMessageLimit(config.msgLimitPerDay)
            config.msgLimitPerDay
        }
        val maxTokens = if (isPaid) config.maxTokensPaid else config.maxTokensFree
        configManager.setMaxTokens(maxTokens)

        val history: List<ChatMessage>
        val topic = if (isLorvaRio) {
            val friend = getLorvaRio(roomId)
            lorvaRio = friend
            session = ChatSession(0, friend.id, aiFriendsRepository.lorvaRio, friend.name, Date(), Date())
            history = LoadChatHistoryCoroutine(aiFriendsRepository, friend)()
            aiFriendsRepository.lorvaRio
        } else {
            val topic = chatRepository.topics.firstOrNull { it.id == topicId } ?: chatRepository.defaultTopic
            session = chatRepository.getRoom(roomId) ?: chatRepository.createRoom(roomId, topic.id, topic.name)
            history = chatRepository.loadChatHistory(roomId)
            topic
        }
        messages.clear()
        tokenCounts.clear()
        populateHistoryCoroutine(history)
        mutableState.update {
            it.copy(
                isLoading = false,
                topic = topic,
                chats = history,
                configTTL = config.configTTLMinutes,
                messageLimitPerDay = config.msgLimitPerDay,
                remainingMessageLimit = if (isPaid) maxOf(remaining, 1) else remaining,
                maxTokens = maxTokens,
            )
        }
    }

    /** The config's TTL has run out: the config is read again. */
    suspend fun checkTimer() {
        val config = withContext(Dispatchers.IO) { chatRepository.fetchChatConfig() }
        mutableState.update { it.copy(configTTL = config.configTTLMinutes, messageLimitPerDay = config.msgLimitPerDay) }
    }

    /** Sends a typed message; an empty one is not sent. */
    fun sendMessage(text: String) {
        if (text.isBlank()) return
        sendMessage(ChatMessage(UUID.randomUUID().toString(), text, true, Date(), true))
    }

    /** Shows and stores the user's message, then asks the backend for the reply. */
    fun sendMessage(message: ChatMessage) {
        viewModelScope.launch {
            if (state.value.chats.none { it.id == message.id }) {
                sendMessageCoroutine(message, ChatEvent.Success(message))
                addMessageCounter()
            }
            handleSendMessage(message)
        }
    }

    /**
     * Shows the typing placeholder and posts the conversation; the reply replaces the placeholder
     * and is stored, any other outcome goes to sendMessageCoroutine (retry or error).
     */
    fun handleSendMessage(message: ChatMessage) {
        responseJob = viewModelScope.launch {
            addPlaceholderMessage()
            val event = chatRepository.sendChat(apiMessages())
            if (event is ChatEvent.Success) {
                val reply = event.message
                mutableState.update { it.copy(isTyping = false, chats = chatList() + reply, isNetworkIssue = false, isError = false) }
                messages += reply
                tokenCounts[reply.id] = tokenManager.countTokens(reply.text)
                saveChatsCoroutine(listOf(reply))
                if (isLorvaRio) firstResponseCoroutine(this@ChatViewModel)
            } else {
                sendMessageCoroutine(message, event)
            }
        }
    }

    /** The chats without the typing placeholder (an unfinished reply). */
    fun chatList(): List<ChatMessage> = state.value.chats.filterNot { !it.isUser && !it.isComplete }

    /**
     * The friend's prompt, then the latest messages that fit in the token limit together (all of
     * them when no limit is set).
     */
    private fun apiMessages(): List<ApiMessage> {
        val limit = state.value.maxTokens
        var total = 0
        val history = messages.asReversed().takeWhile {
            total += tokenCounts[it.id] ?: 0
            limit <= 0 || total <= limit
        }.asReversed().ifEmpty { messages.takeLast(1) }
        val prompt = lorvaRio?.let { listOf(ApiMessage("system", context.getString(it.prompt))) } ?: emptyList()
        return prompt + history.map { ApiMessage(if (it.isUser) "user" else "assistant", it.text) }
    }

    suspend fun logFriendFirstMessage() = firstMessageCoroutine(this)

    suspend fun logGrammarFirstUse() = grammarFirstUseCoroutine(this)

    /** The rewarded ad was watched: the counter restarts and the config's messages per reward are added. */
    suspend fun onRewarded() {
        resetLimitCoroutine()
        val remaining = state.value.remainingMessageLimit + maxOf(configManager.getMsgPerReward(), 1)
        chatRepository.setRemainingMessageLimit(remaining)
        mutableState.update { it.copy(remainingMessageLimit = remaining) }
    }

    /** The review is requested once: while no review request time is stored. */
    suspend fun reviewDialogStateCheck() {
        if (LastReviewDialogShowQuery(userRepository)() == 0L) {
            userRepository.saveReviewShown()
            mutableState.update { it.copy(showReviewDialog = true) }
        }
    }

    suspend fun isFirstSttUse(): Boolean = SttFirstUseQuery(userRepository)()

    suspend fun markSttUsed() = sttFirstUseCoroutine(this)

    suspend fun isFirstTtsUse(): Boolean = TtsFirstUseQuery(userRepository)()

    fun isSameDay(timestamp: Long): Boolean {
        val cal1 = Calendar.getInstance().apply { timeInMillis = timestamp }
        val cal2 = Calendar.getInstance()
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }
}
