/*
 * Drives a translation screen: it sets up a conversation room and a language pair, tracks a daily
 * message allowance, streams a translated reply for each sent text and manages a checkable history
 * list. initialize should run first, because it loads or creates the room id, applies the chat
 * config and builds the system prompt, and streamResponse reads all of these. sendMessage and
 * retryMessage both run streamResponse inside currentJob. It collects streamChat updates into
 * uiState, then stores the result after the history job and spends a message. The two flows are
 * the shared state: uiState holds messages, languages and limits, and footerState holds history
 * entries whose checked ones are mirrored in resultCache. Jobs such as SaveTranslationHistory
 * receive the view model itself and work on its state.
 */
package com.obrino.screen.translation

import analytics.EventTracker
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import apimodel.ApiMessage
import app.repository.AppRepository
import app.chat.repository.ChatRepository
import app.chat.repository.saveLastDate
import app.chat.repository.getRemainingMessageLimit
import model.ChatMessage
import model.Topic
import com.apphud.sdk.Apphud
import com.obrino.R
import config.ChatConfigManager
import config.TokenManager
import customer.CustomerInfo
import customer.CustomerService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.ui.ActionIcon
import okhttp3.Request
import app.subscription.SubscriptionManager
import app.translation2.TranslationRepository
import app.translation.jobs.HistoryEntry as CheckableItem
import app.translation.jobs.HistoryState
import app.translation.jobs.ResetMessageLimitCounterJob
import app.translation.jobs.SaveTranslationHistory
import app.translation.jobs.SaveTranslationResultHistory
import app.user.firstuse.LastReviewDialogShowQuery
import app.translation.jobs.TranslationState
import app.user.firstuse.UserRepository
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class TranslationViewModel(
    val translationRepository: TranslationRepository,
    val subscriptionManager: SubscriptionManager,
    val chatRepository: ChatRepository,
    val chatConfigManager: ChatConfigManager,
    val eventTracker: EventTracker,
    val userRepository: UserRepository,
    val tokenManager: TokenManager,
    val context: Context,
    val appRepository: AppRepository,
    ): ViewModel() {
    /**
     * Fixed topic passed to every streamChat call.
     */
    private val translationChat = Topic("translation", "translation", "Translation", emptyList())

    /**
     * Every change goes through update, so each coroutine applies its copy to the latest state
     * rather than to a stale snapshot.
     */
    val mutableUiState = MutableStateFlow(TranslationState())
    val uiState: MutableStateFlow<TranslationState> = mutableUiState

    /**
     * Holds the history entries and whether selection mode is on; footerState is its read-only
     * view.
     */
    val mutableFooterState = MutableStateFlow(HistoryState())
    val footerState: StateFlow<HistoryState> = mutableFooterState.asStateFlow()

    /**
     * Built only in initialize from the chosen language names; changing languages in uiState later
     * does not rebuild it here.
     */
    var prompt: String? = null
    /**
     * Loaded or created in initialize; streamResponse falls back to an empty id before that.
     */
    private var conversationId: String? = null
    var chatLimit: Int = 0
    var subscriptionInfo: CustomerInfo? = null
    /**
     * The running send or retry coroutine; each new send or retry cancels it first, so an older
     * stream stops being collected.
     */
    var currentJob: Job? = null
    /**
     * Stores the user's message; it is launched on viewModelScope rather than inside currentJob,
     * so cancelling a send does not cancel it.
     */
    private var historyJob: Job? = null
    /**
     * User messages waiting for their first reply; an entry leaves when a stream update for its id
     * arrives.
     */
    val pendingMessages = mutableListOf<ChatMessage>()

    /**
     * Passed to streamChat as history offset and limit; each send resets both to zero.
     */
    private var historyOffset: Int = 0
    private var historyLimit: Int = 0
    /**
     * Per message id, the word count and UTF-8 byte count of the trimmed text; entries are added
     * on each send and not removed here.
     */
    val messageStats = mutableMapOf<String, Pair<Int, Int>>()
    var reserveJob: Job? = null
    /**
     * History entries currently checked; setChatFlag and setSelectionMode keep it matching the
     * checked items in footerState.
     */
    val resultCache = mutableListOf<CheckableItem>()

    suspend fun initialize() {
        mutableUiState.update { it.copy(isLoading = true) }
        conversationId = translationRepository.getTranslationRoomId()
        // With no stored room, a random UUID becomes the room id, and the room is created before
        // any message uses it.
        if (conversationId == null) {
            val newId = UUID.randomUUID().toString()
            conversationId = newId
            translationRepository.createRoom(newId)
        }
        // Runs before the language lookup, so limits and token counts are in uiState by the time
        // loading ends.
        fetchChatConfig()
        val listSource = translationRepository.getSourceLanguageCodeList()
        val listTarget = translationRepository.getTargetLanguageCodeList()

        // Fall back to the default pair when neither a saved nor a locale match exists
        val sourceLanguage = getSourceLanguageCode(listSource) ?: TranslationRepository.englishLanguage
        val targetLanguage = getTargetLanguageCode(listTarget) ?: TranslationRepository.spanishLanguage
        prompt = context.getString(
            R.string.translate_from_1_to_2,
            sourceLanguage.name,
            targetLanguage.name
        )
        // Daily quota is only reached when the chat was already used today
        val lastUseTime = chatRepository.getLastAddTime()
        // A stored time of 0 means no use yet, so the check is skipped; a last use on an earlier
        // day also gives false, however high the count.
        val isLimitReached = if (lastUseTime > 0 && isSameDay(lastUseTime)) {
            val remaining = chatRepository.getCount()
            val freeLimit = chatConfigManager.getLimit()
            // The quota counts as reached once the count meets the limit: a count of 10 with a
            // limit of 10 gives true and locks input.
            remaining >= freeLimit
        } else {
            false
        }
        mutableUiState.update {
            it.copy(
                isLoading = false,
                isDailyLimitReached = isLimitReached,
                isInputLocked = isLimitReached,
                sourceLanguages = listSource,
                targetLanguages = listTarget,
                sourceLanguage = sourceLanguage,
                targetLanguage = targetLanguage
            )
        }
        // The customer lookup below runs only when markFirstUse returns true; otherwise initialize
        // ends here and subscriptionInfo keeps its previous value.
        if (!userRepository.markFirstUse()) {
            return
        }
        val customerService = CustomerService()
        val stringId = context.getString(R.string.apphud_api_key)
        val userId = Apphud.userId()
        // Builds a GET for the customer record with the app's key and the SDK's current user id;
        // fetchCustomer's result goes into subscriptionInfo.
        val request =
            Request.Builder().url(config.backendUrl("https://api.apphud.com/v1/customers?api_key=$stringId&user_id=$userId"))
                .get()
                .build()
        subscriptionInfo = customerService.fetchCustomer(request)
    }

    /**
     * Language code of the first configured locale, such as "en"; any exception while reading the
     * configuration yields null.
     */
    fun getLocaleLanguage(): String? {
        return try {
            val locale = context.resources.configuration.locales[0]
            locale.language
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A saved code wins even when nothing matches it. A saved code missing from the list gives
     * null, and initialize then uses English without trying the device locale.
     */
    suspend fun getSourceLanguageCode(listSource: List<ActionIcon>): ActionIcon? {
        val savedCode = translationRepository.getSelectedSourceLanguageCode()
        if (savedCode != null) {
            return listSource.firstOrNull { it.languageCode == savedCode }
        }
        val localeLanguage = getLocaleLanguage()
        return listSource.firstOrNull { it.languageCode == localeLanguage }
    }

    suspend fun getTargetLanguageCode(listTarget: List<ActionIcon>): ActionIcon? {
        val savedCode = translationRepository.getSelectedTargetLanguageCode()
        if (savedCode != null) {
            return listTarget.firstOrNull { it.languageCode == savedCode }
        }
        // With no saved target, an English device gets Spanish and any other device gets English;
        // a saved code missing from the list gives null, which initialize turns into Spanish.
        return if (getLocaleLanguage() == "en") TranslationRepository.spanishLanguage else TranslationRepository.englishLanguage
    }

    suspend fun fetchChatConfig() {
        val isPremium = subscriptionManager.checkSubscription()
        val config = chatRepository.fetchChatConfig()
        val lastDate = chatRepository.getLastDate()
        // Today's date is compared as the ISO yyyy-MM-dd text that LocalDate.toString produces,
        // against the stored string.
        val today = LocalDate.now()
        // The remaining message count is reset on the first use of a new day
        val remaining = if (today.toString() == lastDate) {
            chatRepository.getRemainingMessageLimit()
        } else {
            chatRepository.saveLastDate(today)
            chatRepository.setRemainingMessageLimit(config.msgLimitPerDay)
            config.msgLimitPerDay
        }

        // takeIf yields null for a free user, so the elvis picks maxTokensFree; the same choice
        // goes to the manager, chatLimit and uiState.
        val max = config.maxTokensPaid.takeIf { isPremium } ?: config.maxTokensFree
        chatConfigManager.setMaxTokens(max)
        chatLimit = config.maxTokensPaid.takeIf { isPremium } ?: config.maxTokensFree
        mutableUiState.update {
            it.copy(
                maxInputLength = config.maxInputLength,
                dailyMessageLimit = config.msgLimitPerDay,
                remainingMessages = if (isPremium) maxOf(remaining, 1) else remaining,
                maxTokens = config.maxTokensPaid.takeIf { isPremium } ?: config.maxTokensFree
            )
        }
    }

    // ----------- Helper Functions -----------
    fun isSameDay(timestamp: Long): Boolean {
        // Compares calendar year, month and day in the device's default time zone, so 23:59 and
        // 00:01 of the next day count as different days.
        val cal1 = Calendar.getInstance().apply { timeInMillis = timestamp }
        val cal2 = Calendar.getInstance()
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }

    // Drops a trailing empty assistant reply that is no longer pending
    fun messagesWithoutEmptyReply(): List<ChatMessage> {
        val lastMessage = mutableUiState.value.messages.lastOrNull()
        // Only the last message is checked; a blank reply still streaming, or a blank user
        // message, is kept.
        return if (lastMessage != null && !lastMessage.isUser && lastMessage.isComplete && lastMessage.text.isBlank()) {
            mutableUiState.value.messages.dropLast(1)
        } else {
            mutableUiState.value.messages
        }
    }

    /**
     * Streams again for the same message and the current list; no new user message, history row or
     * stats entry is created, and the history offset and limit keep their values.
     */
    fun retryMessage(message: ChatMessage) {
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            streamResponse(message, mutableUiState.value.messages)
        }
    }

    fun sendMessage(message: String) {
        // Zeroed so that each fresh send streams with offset and limit 0.
        historyOffset = 0
        historyLimit = 0
        currentJob?.cancel()
        val sourceLanguage = mutableUiState.value.sourceLanguage
        val targetLanguage = mutableUiState.value.targetLanguage
        // Saved in its own coroutine outside currentJob, so a later cancel does not stop the save.
        viewModelScope.launch {
            translationRepository.saveLanguages(sourceLanguage, targetLanguage)
        }
        currentJob = viewModelScope.launch {
            val messageId = UUID.randomUUID().toString()
            val userMsg = ChatMessage(
                id = messageId,
                text = message,
                isUser = true,
                date = Date(),
                isComplete = false
            )
            // Stays pending until the first stream update with data arrives; if none arrives, it
            // remains in the list.
            pendingMessages.add(userMsg)
            val question = userMsg.text.trim()
            // Words are the whitespace-separated runs of the trimmed text: "  hello  world " gives
            // 2 words and 11 bytes. An empty text still counts as 1 word, because split returns
            // one empty piece.
            val wordCount = question.split("\\s+".toRegex()).size
            val byteCount = userMsg.text.trim().toByteArray(Charsets.UTF_8).size
            messageStats[userMsg.id] = wordCount to byteCount

            // Until initialize sets them, the languages are the default English-Spanish pair.
            val sourceCode = sourceLanguage.languageCode
            val targetCode = targetLanguage.languageCode
            historyJob = viewModelScope.launch {
                // Gets the message and the two codes captured before launch, so a language change
                // during the send does not alter this row.
                SaveTranslationHistory(userMsg, sourceCode, targetCode, this@TranslationViewModel)()
            }
            // The user's message is appended to a snapshot of the list, and streamResponse
            // publishes that snapshot as the conversation.
            val updatedMessages = mutableUiState.value.messages + userMsg
            streamResponse(userMsg, updatedMessages)
        }
    }

    private suspend fun streamResponse(message: ChatMessage, conversation: List<ChatMessage>) {
        val messageId = message.id
        // The system prompt goes first; streamChat adds the user's text after it. Before initialize
        // the prompt is empty.
        val messages = listOf(ApiMessage("system", prompt ?: ""))
        var translated: String? = null
        // Publishes the conversation and both busy flags before the stream starts, so the user's
        // message shows at once.
        mutableUiState.update {
            it.copy(isResponding = true, messages = conversation, isStreaming = true)
        }

        // Errors reaching catch only clear the busy flags; the flow then completes, and the code
        // after collect still runs.
        chatRepository.streamChat(
            translationChat,
            conversationId ?: "",
            message.text,
            messages,
            0,
            historyOffset,
            historyLimit
        )
            .catch {
                mutableUiState.update { state -> state.copy(isResponding = false, isStreaming = false) }
            }
            .conflate()
            .collect { response ->
                val reply = response.data ?: return@collect
                // conflate lets a slow collector skip to the newest update, and updates without
                // data are ignored. Each kept update overwrites translated, so the last one's text
                // is what gets stored.
                translated = reply.text
                pendingMessages.removeAll { it.id == messageId }
                // A finished blank trailing reply is dropped, then any message with the reply's
                // id, so repeated updates of one reply keep a single entry at the end.
                mutableUiState.update { state ->
                    state.copy(messages = messagesWithoutEmptyReply().filterNot { it.id == reply.id } + reply)
                }
                // Checked again after each update, because the reply count it uses can grow.
                updateChatLimitReached()
            }
        // Runs whether the stream ended normally or through catch.
        onResponseCompleted()
        // The stream has ended; without a reply (a failed call) nothing is stored or spent.
        val translatedText = translated ?: return
        // The reply fills in the row that the send stores, so that row must be written first.
        historyJob?.join()
        SaveTranslationResultHistory(this, message.text, translatedText)()
        // As in the chat: a premium user keeps at least one message, anyone else spends one.
        val remaining = if (subscriptionManager.checkSubscription()) {
            maxOf(mutableUiState.value.remainingMessages, 1)
        } else {
            mutableUiState.value.remainingMessages - 1
        }
        // A free user with 3 left stores 2; a premium user with 0 left stores 1. The value is
        // stored before uiState shows it.
        chatRepository.setRemainingMessageLimit(remaining)
        mutableUiState.update { it.copy(remainingMessages = remaining) }
    }

    private suspend fun updateChatLimitReached() {
        val rewardedAdsDelayHours = 48
        val minSuccessMessages = 2
        val minReplies = 5

        var isChatLimitReached = true
        val rewardedTimeMillis = userRepository.getSuccessMessageRewardedAdsCount()
        // The stored value is treated as a millisecond time, and 0 means none. toHours truncates,
        // so 48 hours 59 minutes ago still counts as rewarded, while 49 hours does not.
        val isRewarded = rewardedTimeMillis > 0L && TimeUnit.MILLISECONDS.toHours(
            Date().time - rewardedTimeMillis
        ) <= rewardedAdsDelayHours
        val successCount = userRepository.getSuccessMessageCount()
        // Counts every non-user message in the list, including a reply still streaming.
        val textMessagesCount = mutableUiState.value.messages.count { !it.isUser }
        val isPremium = subscriptionManager.checkSubscription()
        // The limit is lifted when the user was rewarded, or is premium, or has fewer than 2
        // successful messages, or fewer than 5 assistant replies. With no reward and no
        // subscription, 3 successes and 6 replies, the flag stays true.
        if (isRewarded || isPremium || successCount < minSuccessMessages || textMessagesCount < minReplies) {
            isChatLimitReached = false
        }

        mutableUiState.update {
            it.copy(isChatLimitReached = isChatLimitReached)
        }
    }

    /**
     * Entering selection mode only sets the flag; leaving clears the cache and unchecks every
     * entry, keeping their order.
     */
    fun setSelectionMode(isSelectionMode: Boolean) {
        mutableFooterState.update { it.copy(isSelectionMode = isSelectionMode) }

        if (!isSelectionMode) {
            resultCache.clear()
            mutableFooterState.update { state ->
                val list = ArrayList<CheckableItem>()
                list.addAll(state.items.toList())
                list.forEachIndexed { index, item -> list[index] = CheckableItem(item.translation, false) }
                state.copy(items = list)
            }
        }
    }

    // ----------- Names the fragments, collectors and jobs use -----------
    var retryCount: Int = 0
    /**
     * sentCount and retryCount are one value, and setTextWatcherjob reads and writes currentJob,
     * so cancelling through it stops the running stream.
     */
    var sentCount: Int
        get() = retryCount
        set(value) { retryCount = value }
    var setTextWatcherjob: Job?
        get() = currentJob
        set(value) { currentJob = value }

    /**
     * Clears both busy flags; streamResponse calls it once the stream ends.
     */
    fun onResponseCompleted() {
        mutableUiState.update { it.copy(isResponding = false, isStreaming = false) }
    }

    // Checks or unchecks the history entries of one chat id and keeps the selection in step.
    fun setChatFlag(checked: Boolean, chatId: String) {
        mutableFooterState.update { state ->
            state.copy(items = state.items.map { if (it.translation.chatId == chatId) CheckableItem(it.translation, checked) else it })
        }
        // The cache drops its entries for this id, then takes the updated checked ones, so
        // checking again adds no duplicates and unchecking leaves none.
        resultCache.removeAll { it.translation.chatId == chatId }
        if (checked) resultCache.addAll(mutableFooterState.value.items.filter { it.translation.chatId == chatId })
    }

    // The rewarded ad was watched: as in the chat, the counter restarts and the config's messages
    // per reward are added.
    suspend fun onRewarded() {
        // The counter is reset first, then remaining grows by at least one: with 0 left and a
        // reward value of 3, 3 is stored, and a reward value of 0 still adds 1.
        ResetMessageLimitCounterJob(this)()
        val remaining = mutableUiState.value.remainingMessages + maxOf(chatConfigManager.getMsgPerReward(), 1)
        chatRepository.setRemainingMessageLimit(remaining)
        mutableUiState.update { it.copy(remainingMessages = remaining) }
    }

    // The review is requested once: while no review request time is stored.
    suspend fun reviewDialogStateCheck() {
        // Any nonzero value from the query leaves both the stored state and uiState unchanged.
        if (LastReviewDialogShowQuery(userRepository)() == 0L) {
            userRepository.saveReviewShown()
            mutableUiState.update { it.copy(shouldRequestReview = true) }
        }
    }
}
