/*
 * Hosts a chat screen: it reads launch extras, wires views and listeners in onCreate, and then
 * renders by collecting the view model's state while resumed. Typed text flows from the text
 * watcher into the view model's inputText and a restartable token-count job. Sends go through
 * onSendClicked, which checks the subscription flag, the token limit and the daily limit before
 * calling sendMessage or showWatchAdOrSend. The ad reward callback and the watch-ad dialog both
 * lead back into sendMessageAfterRewardedAds, which dispatches on an action string. Flags such as
 * isTyped, hasPrefill, isUserSent, isInitiated and isTimerScheduled carry state between the
 * watcher and the collector, and onDestroy releases the timer, the ad host and text-to-speech.
 */
package com.obrino

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdSession
import analytics.EventTracker
import app.click.ViewClickListener
import app.clicks.MultiClickListener
import app.clicks.ViewActionListener
import app.injection.ActionListAdapter
import app.injection.ChatActivityBase
import app.injection.ChatAdapter
import app.injection.ChatWatchAdAction
import app.injection.ChatMessageLimitAction
import app.injection.ChatTimerTask
import app.injection.ClickHandler
import app.injection.MessageListAdapter
import app.injection.SpeechResultCallback
import app.injection.TtsInitListener
import app.injection.TtsProgressListener
import app.model.ChatItem
import app.subscription.SubscriptionManager
import app.user.firstuse.UserRepository
import chat.coroutines.ResponseAction
import chat.coroutines.inputChatCoroutine
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.obrino.screen.chat.ChatViewModel
import com.obrino.util.dialog.watchad.WatchAdDialog
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatActivity : ChatActivityBase() {
    /**
     * Created in onCreate and nullable, so every use goes through safe calls; onDestroy clears its
     * manager's host.
     */
    var adSession: AdSession? = null
    private lateinit var reviewManager: ReviewManager
    private var isAdOpen = false
    /**
     * Set after every text change, including the programmatic prefill. For example, hasPrefill
     * becomes true, then setText(message) fires afterTextChanged with isTyped still false, so no
     * event is sent; only the next edit can count as a template edit.
     */
    private var isTyped = false
    private var hasPrefill = false
    /**
     * Once true, Chat_TemplateEdited cannot fire again for this activity instance.
     */
    private var isTemplateEdited = false
    /**
     * Set when a send goes through; after that, later edits are no longer reported as template
     * edits.
     */
    private var isUserSent = false

    lateinit var eventTracker: EventTracker
    lateinit var subscriptionManager: SubscriptionManager
    lateinit var userRepository: UserRepository
    /**
     * The second argument is true only when the aiProfileId extra is neither null nor empty. The
     * adapter is built lazily when concatAdapter is first attached in onCreate, and eventTracker
     * is also read at the top of onCreate, so it must be assigned before onCreate runs.
     */
    private val chatAdapter: ChatAdapter by lazy {
        ChatAdapter(
            eventTracker,
            !lorvaRioId.isNullOrEmpty(),
            ChatMessageSender(this)
        )
    }
    private val messageListAdapter: MessageListAdapter by lazy {
        MessageListAdapter()
    }
    /**
     * Holds at most the single ResponseAction chosen per state emission, shown below the chat and
     * the status rows.
     */
    private val actionListAdapter: ActionListAdapter by lazy {
        ActionListAdapter(eventTracker, ChatResetAction(this), ResendLastMessageAction(this))
    }
    val viewModel: ChatViewModel by viewModels()
    /**
     * Row order is fixed: chat messages first, then the status message row, then the action row.
     */
    private val concatAdapter by lazy {
        ConcatAdapter(chatAdapter, messageListAdapter, actionListAdapter)
    }

    private lateinit var topicNameText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var chatListView: RecyclerView
    private lateinit var footerContainer: ViewGroup
    private lateinit var bottomSheetView: ViewGroup
    lateinit var chatInput: EditText
    private lateinit var limitContainer: ViewGroup
    private lateinit var limitText: TextView
    private lateinit var sendButton: RelativeLayout
    private lateinit var sendButtonIcon: ImageView
    private lateinit var toolbarLayout: LinearLayout
    private lateinit var ivLorvaRioAvatar: ImageView
    private lateinit var tvLorvaRioTitle: TextView
    private lateinit var lorvaRioToolbar: ConstraintLayout

    /**
     * Without a roomId extra, a random UUID is generated once per activity instance and reused by
     * the lazy delegate.
     */
    private val roomId by lazy { intent?.extras?.getString("roomId") ?: UUID.randomUUID().toString() }
    val topicId by lazy { intent?.extras?.getString("topicId") ?: "general" }
    private val templateId by lazy { intent?.extras?.getString("templateId") }
    private val message by lazy { intent?.extras?.getString("message") }
    /**
     * Read from the aiProfileId extra; its presence selects the profile UI, the profile load call
     * and the ai_friends branch of loadChat.
     */
    private val lorvaRioId by lazy { intent?.extras?.getString("aiProfileId") }
    /**
     * Index into chatAdapter.currentList used by applyFlagToSameMessage, so it must point at an
     * existing item when that method runs.
     */
    var lastPosition = 0
    /**
     * Created on first access, which is either the scheduling in the state collector or the cancel
     * in onDestroy.
     */
    private val timer by lazy { Timer() }
    lateinit var textToSpeech: TextToSpeech
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    var isTimerScheduled = false
    /**
     * Ensures the prefill or initiation prompt runs only on the first non-loading state emission.
     */
    private var isInitiated = false


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // The template extra takes precedence: when it is present, loadLorvaRio is not called even
        // if aiProfileId is also set.
        if (templateId != null) {
            eventTracker.track(
                "Chat_OpenFromTemplate",
                mapOf(
                    "category" to topicId,
                    "template" to (templateId ?: ""),
                    "lang" to resources.configuration.locales[0].language,
                )
            )
        } else if (lorvaRioId != null) {
            val friendId = lorvaRioId
            // Runs in the view model's scope rather than lifecycleScope.
            viewModel.viewModelScope.launch {
                viewModel.loadLorvaRio(friendId)
            }
        } else {
            eventTracker.track("Chat_OpenGeneric", mapOf())
        }

        textToSpeech = TextToSpeech(this, TtsInitListener(this))
        textToSpeech.setOnUtteranceProgressListener(TtsProgressListener(this))

        // The launcher is registered during onCreate, before the activity is started, as the
        // AndroidX result API requires.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            SpeechResultCallback(this)
        )

        findViewById<ImageView>(R.id.imgSendMessage).also {
            it.setOnClickListener(ClickHandler(this, 0))
        }
        progressBar = findViewById(R.id.progressBar)
        chatListView = findViewById<RecyclerView>(R.id.rcvChat).also {
            it.adapter = concatAdapter
            // With no item animator, each submitList redraws rows without change animations.
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(this)
            // Every touch event on the list is forwarded to MultiClickListener with id 1;
            // returning false leaves the event unconsumed, so scrolling still works.
            it.setOnTouchListener { view, _ -> MultiClickListener(this, 1).onClick(view); false }
        }
        footerContainer = findViewById(R.id.footerContainer)
        bottomSheetView = findViewById(R.id.bottomSheetView)

        chatInput = findViewById<EditText>(R.id.chatInput)
        findViewById<LinearLayout>(R.id.llSendButton).setOnClickListener(ViewClickListener(this, 2))

        // Initialize toolbar views
        toolbarLayout = findViewById<LinearLayout>(R.id.toolbar)
        ivLorvaRioAvatar = findViewById<ImageView>(R.id.iv_avatar)
        tvLorvaRioTitle = findViewById<TextView>(R.id.tv_ai_friend_title)
        lorvaRioToolbar = findViewById<ConstraintLayout>(R.id.layout_ai_friend_header)
        topicNameText = findViewById(R.id.topicNameText)

        // Setup AI Friend UI if lorvaRioId is present
        if (lorvaRioId != null) {
            lorvaRioToolbar.visibility = View.VISIBLE
            topicNameText.visibility = View.GONE
            
            // Looked up synchronously here, while the view model's loadLorvaRio may still be
            // running in its own coroutine.
            val lorvaRio = viewModel.getLorvaRio(lorvaRioId)
            ivLorvaRioAvatar.setImageResource(lorvaRio.avatarDrawableRes)
            tvLorvaRioTitle.text = lorvaRio.name
            
            // Set title color from LorvaRio titleColor
            val titleColor = ContextCompat.getColor(this, lorvaRio.colorRes)
            tvLorvaRioTitle.setTextColor(titleColor)
            
            // Set background image and toolbar color based on lorvaRioId
            try {
                window.setBackgroundDrawableResource(lorvaRio.backgroundDrawableRes)
            } catch (e: OutOfMemoryError) {
                // If out of memory, skip setting background image
            }
            
            toolbarLayout.setBackgroundColor(
                ContextCompat.getColor(this, R.color.ai_friend_toolbar_bg)
            )
            
            // Update hint
            chatInput.hint = getString(R.string.chat_ai_friend_hint)
        } else {
            lorvaRioToolbar.visibility = View.GONE
            // Set default background for non-AI-friend flows
            window.setBackgroundDrawableResource(R.color.background)
        }
        chatInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (hasPrefill && isTyped && templateId != null && !isTemplateEdited && !isUserSent) {
                    eventTracker.track(
                        "Chat_TemplateEdited",
                        mapOf(
                            "category" to topicId,
                            "template" to (templateId ?: ""),
                            "lang" to resources.configuration.locales[0].language,
                        )
                    )
                    isTemplateEdited = true
                }
                isTyped = true
                val text = s.toString()
                // The view model's inputText, not chatInput.text, is what the send paths read
                // later.
                viewModel.mutableState.update { it.copy(inputText = text) }
                // Restart the token count for the new input
                viewModel.tokenCountJob?.cancel()
                // Keeping the job lets the next keystroke cancel it, so only the count for the
                // newest text runs to completion.
                viewModel.tokenCountJob = viewModel.viewModelScope.launch {
                    viewModel.inputChatCoroutine(text)
                }
                // sendButton and sendButtonIcon are assigned further down in onCreate, so this
                // relies on no text change happening before then. This is also the only place the
                // enabled colour is restored after the collector greys it out.
                if (s.toString().isEmpty()) {
                    sendButton.setBackgroundResource(R.drawable.bg_send_button_disabled)
                    sendButtonIcon.setColorFilter(ContextCompat.getColor(this@ChatActivity, R.color.text_send_button_disabled))
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_send_button)
                    sendButtonIcon.setColorFilter(ContextCompat.getColor(this@ChatActivity, R.color.text_send_button_enabled))
                }
            }
        })

        limitContainer = findViewById(R.id.limitContainer)
        // Placeholder shown until the first non-loading state triggers showLimit.
        findViewById<TextView>(R.id.tvLimitText).text = "0/0"
        limitText = findViewById(R.id.tvLimitText)
        findViewById<ConstraintLayout>(R.id.llIcPremium).setOnClickListener(ViewActionListener(this, 1))
        
        // Initialize send button components
        sendButtonIcon = findViewById<ImageView>(R.id.sendButtonIcon)
        // sendButton on the next line refers to this same view.
        findViewById<RelativeLayout>(R.id.sendButton).setOnClickListener {
            onSendClicked()
        }
        sendButton = findViewById<RelativeLayout>(R.id.sendButton)

        // The reward callback records the reward in the view model first, then resends using the
        // action string the ad was shown for.
        adSession = AdSession(this) { action ->
            lifecycleScope.launch {
                viewModel.onRewarded()
                sendMessageAfterRewardedAds(action)
            }
        }

        // Collect ViewModel state
        lifecycleScope.launchWhenResumed {
            viewModel.state.collect { state ->
                // Schedule the session timer only once
                if (state.configTTL != -1 && !isTimerScheduled) {
                    isTimerScheduled = true
                    val delay = state.configTTL * 60 * 1000L
                    timer.schedule(ChatTimerTask(this@ChatActivity), delay)
                    viewModel.mutableState.update { it.copy(configTTL = -1) }
                }
                topicNameText.text = state.topic?.name ?: ""
                
                // Update loading state
                progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                footerContainer.visibility = if (state.isLoading) View.GONE else View.VISIBLE
                // Disable input text when loading
                chatInput.isEnabled = !state.isLoading
                // Sending needs a positive token count as well as a finished load.
                sendButton.isEnabled = state.tokens > 0 && !state.isLoading

                if (state.tokens <= 0 || state.isLoading) {
                    sendButtonIcon.setColorFilter(ContextCompat.getColor(this@ChatActivity, R.color.text_send_button_disabled))
                }

                // Message, prefill and limit updates are skipped while loading
                if (!state.isLoading) {
                    // Update messages list
                    val messages = state.chats.map { ChatItem(false, message = it) }
                    chatAdapter.submitList(messages)
                    chatListView.smoothScrollToPosition(chatAdapter.itemCount)

                    // Exactly one action is chosen: Stop while typing wins, and Regenerate also
                    // needs remaining messages. For example, canRegenerate true with a remaining
                    // limit of 0 yields None.
                    val buttonActions = listOfNotNull(
                        if (state.isTyping) {
                            ResponseAction.Stop
                        } else if (state.canRegenerate && state.remainingMessageLimit > 0) {
                            ResponseAction.Regenerate
                        } else {
                            ResponseAction.None
                        }
                    )
                    actionListAdapter.submitList(buttonActions)

                    // Handle message list items
                    if (state.remainingMessageLimit <= 0) {
                        messageListAdapter.submitList(
                            listOf(getString(R.string.chat_limit_reached_title, state.messageLimitPerDay))
                        )
                    } else {
                        val isIdentifyingMessage = state.isNetworkIssue && !state.chatText.isBlank()
                        val isIdentifyingLorvaRioMessage = state.isNetworkIssue && state.isLorvaRio && !state.chatText.isBlank()
                        val isSelectingFriendMessage = state.isSelectingFriend
                        if (isIdentifyingMessage) {
                            messageListAdapter.submitList(listOf(state.chatText))
                        } else if (isIdentifyingLorvaRioMessage) {
                            messageListAdapter.submitList(listOf(state.chatText))
                        } else if (isSelectingFriendMessage) {
                            messageListAdapter.submitList(listOf(getString(R.string.chat_selecting_friend)))
                        } else if (!state.isNetworkIssue) {
                            messageListAdapter.submitList(emptyList())
                        }
                    }

                    // Handle message prefill
                    if (!isInitiated) {
                        // With messages left, the launch message is placed in the input with the
                        // cursor at the end. Otherwise the prompt is shown with the subscription
                        // tier and the chat_initiation action.
                        if (state.remainingMessageLimit > 0) {
                            hasPrefill = true
                            chatInput.setText(message)
                            chatInput.requestFocus()
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT)
                            chatInput.setSelection(chatInput.text.length)
                        } else {
                            val tier = subscriptionManager.fetchDisplayNo()
                            showWatchAdOrSend(tier, "chat_initiation")
                        }
                        isInitiated = true
                    }

                    // Current and maximum token values are passed as format arguments to the limit
                    // string.
                    val tokenCount = state.tokens
                    val tokenLimit = state.maxTokens
                    lifecycleScope.launch {
                        showLimit(tokenCount, tokenLimit)
                    }
                }

                // chatText is read by the status-row logic above before it is cleared here.
                // Clearing it makes the toast show once per value, and this also happens while
                // loading, when the status row is skipped.
                if (state.chatText.isNotEmpty()) {
                    Toast.makeText(this@ChatActivity, state.chatText, Toast.LENGTH_SHORT).show()
                    viewModel.mutableState.update { it.copy(chatText = "") }
                }

                if (!state.isLoading && state.showReviewDialog) {
                    // The flag is cleared before the review request, so one request is made per
                    // flag. The flow launches only if the request task succeeds.
                    viewModel.mutableState.update { it.copy(showReviewDialog = false) }
                    reviewManager.requestReviewFlow()
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) reviewManager.launchReviewFlow(this@ChatActivity, task.result)
                        }
                }

                // A listener is added and a load started each time the flag turns true; resetting
                // the flag keeps this to one load per request.
                if (state.rewardedAdsNeedLoad) {
                    adSession?.let {
                        it.manager.loader.addListener(it.listener)
                        it.manager.loader.load()
                    }
                    viewModel.mutableState.update { it.copy(rewardedAdsNeedLoad = false) }
                }
            }
        }

        // Load messages
        lifecycleScope.launch {
            if (lorvaRioId == null) {
                viewModel.loadChat(roomId, topicId, false)
            } else {
                // lorvaRioId is a lazy delegate, so it cannot be smart-cast and needs the elvis
                // fallback even inside this branch.
                viewModel.loadChat(lorvaRioId ?: "linda", "ai_friends", true)
            }
        }

        // Assigned after the collector is launched, but the collector body only runs once the
        // activity is resumed, after onCreate has finished.
        reviewManager = ReviewManagerFactory.create(applicationContext ?: this)
    }

    override fun onDestroy() {
        // Cancelling first stops a pending ChatTimerTask from running after destruction.
        timer.cancel()
        adSession?.manager?.host = null

        // Speech is stopped before shutdown so any utterance in progress ends.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        textToSpeech.shutdown()

        super.onDestroy()
    }

    fun chatViewModel() = viewModel

    fun eventTracker() = eventTracker

    /**
     * Rebuilds the whole list: every item whose message id matches the item at lastPosition gets
     * the new flag, and the others keep theirs. For example, with lastPosition 2 and ids [a, b,
     * a], items 0 and 2 both change. An out-of-range lastPosition throws.
     */
    fun applyFlagToSameMessage(flag: Boolean) {
        val currentList = chatAdapter.currentList
        val targetItem = currentList[lastPosition]

        chatAdapter.submitList(currentList.map {
            ChatItem(
                if (targetItem.message.id == it.message.id) flag else it.isSameLanguage,
                message = it.message
            )
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only request code 200 is inspected, and empty results are skipped.
            200 -> if (grantResults.isNotEmpty()) {
                // The grant result is read but not acted on
                val grantResult = grantResults[0]
            }
        }
    }

    /**
     * Checks run in order: subscribed users send at once; otherwise tokens above maxTokens only
     * refresh the limit text; a pending ad load opens the prompt with tier 0; otherwise the
     * message is sent if daily messages remain, or the prompt opens with the fetched tier. For
     * example, tokens 5000 with a max of 4000 sends nothing.
     */
    fun onSendClicked() {
        lifecycleScope.launch {
            if (subscriptionManager.fetchFlag()) {
                isUserSent = true
                viewModel.sendMessage(viewModel.state.value.inputText.trim().toString())
                // Clearing fires afterTextChanged with empty text, which resets inputText and
                // greys out the send button.
                chatInput.text.clear()
            } else {
                if (viewModel.state.value.tokens > viewModel.state.value.maxTokens) {
                    isAdOpen = false
                    val tokenCount = viewModel.state.value.tokens
                    val tokenLimit = viewModel.state.value.maxTokens
                    lifecycleScope.launch {
                        showLimit(tokenCount, tokenLimit)
                    }
                } else if (viewModel.rewardedAdsNeedLoad) {
                    showWatchAdOrSend(0, "chat_send")
                } else {
                    isUserSent = true
                    if (viewModel.state.value.remainingMessageLimit > 0) {
                        viewModel.sendMessage(viewModel.state.value.inputText.trim().toString())
                        chatInput.text.clear()
                    } else {
                        val tier = subscriptionManager.fetchDisplayNo()
                        showWatchAdOrSend(tier, "chat_send")
                    }
                }
            }
        }

    }

    /**
     * Formats the limit string with the current and maximum values; nothing in it suspends.
     */
    private suspend fun showLimit(currentLimit: Int, maxLimit: Int) {
        limitText.setText(getString(R.string.chat_limit_message_placeholder, currentLimit, maxLimit))
    }

    /**
     * With no loaded ads and neither limit reached, it logs an event and sends directly, without a
     * dialog. For example, 0 loaded ads, 100 tokens against a 4000 max and 3 messages left sends
     * at once; reaching either limit always opens the dialog. maxTokens is read from the view
     * model, not from its state.
     */
    fun showWatchAdOrSend(tier: Int, action: String) {
        val isTokenLimit = viewModel.state.value.tokens > viewModel.state.value.maxTokens
        val isDailyLimit = viewModel.state.value.remainingMessageLimit <= 0
        val maxTokens = viewModel.maxTokens
        if ((adSession?.manager?.loader?.loadedAdCount() ?: 0) <= 0 && !isTokenLimit && !isDailyLimit) {
            eventTracker.track("RewardedAdsChatLimit", mapOf())
            sendMessageAfterRewardedAds(action)
        } else {
            val dialog = WatchAdDialog()
            // A non-cancelable dialog leaves only its watch-ad and dismiss actions as ways out.
            dialog.isCancelable = false
            dialog.arguments = bundleOf(
                "tier" to tier,
                "token_limit" to isTokenLimit,
                "token_max_value" to maxTokens,
                "daily_limit_exceeded" to isDailyLimit,
            )
            dialog.onWatchAdAction = ChatWatchAdAction(this, action)
            dialog.onDismissAction = ChatMessageLimitAction(this)
            dialog.show(supportFragmentManager, "watch_ad_dialog")
        }
    }

    fun sendMessageAfterRewardedAds(action: String) {
        // Nothing is sent or counted while the daily limit is exhausted, so callers must update
        // the limit first, as the reward callback does through onRewarded.
        if (viewModel.state.value.remainingMessageLimit <= 0) {
            return
        }
        // The stored count update runs on the IO dispatcher and is not awaited; the send below
        // proceeds at the same time.
        lifecycleScope.launch(Dispatchers.IO) {
            val count = userRepository.getSuccessMessageRewardedAdsCount() + 1
            userRepository.setRewardedAdsCount(count)
        }
        when (action) {
            "chat_retry" -> {
                // Retry resends the most recent user message and increments retryCount; with no
                // user message nothing is sent.
                val lastUserMessage = viewModel.state.value.chats.lastOrNull { it.isUser }
                if (lastUserMessage != null) {
                    viewModel.retryCount++
                    viewModel.sendMessage(lastUserMessage)
                }
            }
            "chat_initiation" -> {
                val initialMessage = message
                if (initialMessage != null) {
                    viewModel.sendMessage(initialMessage)
                }
            }
            "chat_send" -> {
                viewModel.sendMessage(viewModel.state.value.inputText.trim().toString())
            }
        }
        // The input is cleared for every action string, including ones that match no branch.
        chatInput.text.clear()
    }


}
