/*
 * Drives the chat screen under Robolectric against the rule's backend, covering sending, replies,
 * history, retries, limits, ads, the review flow and AI-friend rooms. Each test opens a
 * ChatActivity through open(), acts on its views, then polls the view model's state with await(),
 * which moves the main looper's clock so debounced and delayed work can run. replyTo() rebuilds
 * the text the backend answers with, so expected replies are computed rather than hard-coded. Paid
 * status and the ad SDK's loaded ad outlive a test, so the @Before and @After methods reset them.
 */
package com.obrino

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.chat.repository.ChatRepository
import app.chat.repository.getRemainingMessageLimit
import app.chat.repository.saveLastDate
import app.injection.ApplicationComponent
import chat.coroutines.ChatState
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.model.ReviewErrorCode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lorvario.repository.GetModelSessionNoCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.time.LocalDate
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Read on every access, so each test sees the application Robolectric built for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ObriNoApplication
    private val component get() = app.generatedComponent() as ApplicationComponent
    /**
     * 1100 words of four letters joined by spaces (5499 characters), enough to push the token
     * count past the unpaid limit of 1000 that the tests check.
     */
    private val longText = List(1100) { "word" }.joinToString(" ")

    @Before
    fun noAdLoaded() {
        // The ad stand-in is static: drop an ad that an earlier test left loaded.
        MaxRewardedAd.getInstance("chat_rewarded", null).apply { destroy(); showAd() }
    }

    /**
     * Resets the paid flag after every test, so a test that calls paid() cannot leak a
     * subscription into the next one.
     */
    @After
    fun unpaid() = setPaid(false)

    @Test
    fun sendShowsTheReplyStoresItAndReopensFromHistory() {
        // A fresh room id keeps the stored chats under it limited to this test's messages.
        val roomId = UUID.randomUUID().toString()
        val chat = open("roomId" to roomId, "topicId" to "general")
        val seen = record(chat)
        send(chat, "hello world")
        val reply = replyTo("hello world")
        // await() returns false after its timeout, so a missing reply fails the assertion instead
        // of hanging the test.
        assertTrue(await { chat.state.chats.map { it.text } == listOf("hello world", reply) && shown(chat, reply) })
        // The message (typing from the send on), then the typing placeholder, then the reply.
        assertTrue(seen.any { it.chats.map { c -> c.text } == listOf("hello world") && it.isTyping })
        // The typing placeholder is a second chat that is not yet complete while isTyping holds.
        assertTrue(seen.any { it.isTyping && it.chats.size == 2 && !it.chats[1].isComplete })

        val repository = chat.viewModel.chatRepository
        runBlocking {
            // Both the message and the reply are stored, in order, under the room id.
            assertEquals(listOf("hello world", reply), repository.chatDao.getChatsByRoomId(roomId).map { it.message })
            assertEquals("general", repository.roomDao.getRoomById(roomId)!!.topicId)
        }

        // The History tab lists the chat; a paid user's click reopens it by its roomId.
        paid()
        val menu = launch(MenuActivity::class.java)
        menu.binding.historyTab.performClick()
        // The list is looked up again on each call because it only exists once the History tab has
        // been built; the nullable type lets the lookup return null until then.
        val history = { menu.findViewById<RecyclerView?>(2131362623) }
        // rowWith() returns null until a laid-out row shows the reply.
        assertTrue(await { history()?.let { rowWith(it, reply) } != null })
        rowWith(history()!!, reply)!!.performClick()
        val reopen = nextStarted(menu)
        assertEquals(roomId, reopen.getStringExtra("roomId"))
        // Opening from the history intent loads the chats back from storage, so the same two texts
        // must appear.
        val again = launch(ChatActivity::class.java, reopen)
        assertTrue(await { again.state.chats.map { it.text } == listOf("hello world", reply) && shown(again, reply) })
    }

    @Test
    fun aMessageFromTheIntentIsPrefilledAndItsFirstSendLogsTheFirstUse() {
        val chat = open(
            "roomId" to UUID.randomUUID().toString(), "topicId" to "grammar_correction",
            "templateId" to "grammar_fix", "message" to "Correct the grammar of this text: me go home"
        )
        // The message extra is put into the input field, not sent.
        assertEquals("Correct the grammar of this text: me go home", chat.chatInput.text.toString())
        assertTrue(events().any { it.startsWith("Chat_OpenFromTemplate") })
        assertTrue(await { chat.findViewById<View>(R.id.sendButton).isEnabled })
        chat.findViewById<View>(R.id.sendButton).performClick()
        assertTrue(await { chat.state.chats.lastOrNull()?.text == replyTo("Correct the grammar of this text: me go home") })
        // Polled because the event is logged once the send has gone through; exactly one such
        // event is expected.
        assertTrue(await { events().count { it.startsWith("GrammarCheck_FirstUse") } == 1 })
        send(chat, "again")
        // Four chats: two messages and two replies, the last one finished.
        assertTrue(await { chat.state.chats.size == 4 && chat.state.chats[3].isComplete })
        // The second send leaves the count at 1, so the first-use event is logged only once per
        // test run here.
        assertEquals(1, events().count { it.startsWith("GrammarCheck_FirstUse") })
    }

    @Test
    fun actionRowOffersNoneThenRegenerateAndStopsASlowReply() {
        val chat = open()
        // With no messages, neither the regenerate view nor the stop view is shown.
        assertFalse(shown(chat, R.id.chatRegenerationView) || shown(chat, R.id.chatResponseLayout))
        send(chat, "hello world")
        assertTrue(await { chat.state.chats.size == 2 && shown(chat, R.id.chatRegenerationView) })

        // A backend that takes the request and never answers: Stop is offered until clicked.
        silentServer { url ->
            runBlocking { chat.viewModel.configManager.setProxyUrl(url) }
            // Regenerating against the silent server leaves the request hanging, so typing stays
            // on and the stop layout is offered.
            click(chat, R.id.chatRegenerationView)
            assertTrue(await { chat.state.isTyping && shown(chat, R.id.chatResponseLayout) })
            // Clicking stop ends typing and brings the regenerate view back while the request
            // still hangs.
            click(chat, R.id.chatResponseLayout)
            assertTrue(await { !chat.state.isTyping && shown(chat, R.id.chatRegenerationView) })
        }

        // Points the app back at the rule's backend before the next regeneration.
        runBlocking { chat.viewModel.configManager.setProxyUrl(backend.backend.baseUrl + "/v1/chat/completions") }
        click(chat, R.id.chatRegenerationView)
        val reply = replyTo("hello world")
        // The regenerated reply is added after the first one instead of replacing it, so the reply
        // appears twice.
        assertTrue(await { chat.state.chats.map { it.text } == listOf("hello world", reply, reply) })
    }

    @Test
    fun aFailedCallIsRetriedUpToTheRetryCountThenShowsNoConnection() {
        val chat = open()
        val seen = record(chat)
        // With the backend stopped, every call fails and the retry path runs.
        backend.backend.stop()
        send(chat, "hello")
        assertTrue(await { chat.state.isNoConnection && !chat.state.isTyping })
        val retries = runBlocking { chat.viewModel.configManager.getRetryCount() }
        // The configured retry count is 2 here.
        assertEquals(2, retries)
        // Each attempt shows its own incomplete, non-user placeholder, so distinct placeholder ids
        // count the calls made: 1 + 2 = 3.
        val attempts = seen.flatMap { it.chats }.filter { !it.isUser && !it.isComplete }.map { it.id }.distinct()
        assertEquals(1 + retries, attempts.size)
        val noConnection = chat.getString(R.string.label_response_no_connection)
        // The failure is reported both as a toast and as text on the screen.
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast())
        assertTrue(await { shown(chat, noConnection) })
        // The failed reply leaves no chat behind, only the user's message.
        assertEquals(listOf("hello"), chat.state.chats.map { it.text })
    }

    @Test
    fun unpaidRetryAfterTheMessagesPerRewardAsksForAnAdAndItsLimitButtonOpensThePaywall() {
        val chat = open()
        // Three sends, each waited on until its reply is complete, so the chat holds 2 * i entries
        // after round i.
        for (i in 1..3) {
            send(chat, "message $i")
            assertTrue(await { chat.state.chats.size == 2 * i && chat.state.chats.last().isComplete })
        }
        assertTrue(await { shown(chat, R.id.chatRegenerationView) })
        // The regeneration after these three sends brings up the watch-ad dialog instead of
        // calling the backend.
        click(chat, R.id.chatRegenerationView)
        assertTrue(await { watchAdDialog(chat) != null })
        watchAdDialog(chat)!!.requireView().findViewById<View>(R.id.btnGetPremium).performClick()
        assertEquals(PaywallActivity::class.java.name, nextStarted(chat).component!!.className)
        // Six chats remain, showing the regeneration added no reply.
        assertEquals(6, chat.state.chats.size)
    }

    @Test
    fun theTokenCountFollowsTheInputAndPastTheLimitNothingIsSent() {
        val chat = open()
        // For an unpaid user the limit label reads "<tokens>/1000".
        val limit = chat.findViewById<TextView>(R.id.tvLimitText)
        type(chat, "hello world")
        // Awaited because the token count is updated after a delay, not on each keystroke.
        assertTrue(await { limit.text.toString() == "${chat.state.tokens}/1000" })
        type(chat, longText)
        assertTrue(chat.state.tokens > 1000)
        assertTrue(await { limit.text.toString() == "${chat.state.tokens}/1000" })
        // The send is blocked past the limit; idle() gives a wrong send time to show up before the
        // checks.
        chat.findViewById<View>(R.id.sendButton).performClick()
        idle()
        assertTrue(chat.state.chats.isEmpty())
        // Nothing was taken from the daily count of 5.
        assertEquals(5, chat.state.remainingMessageLimit)
    }

    @Test
    fun sendingAnEmptyMessageSendsNothing() {
        val chat = open()
        type(chat, "   ")
        // Both the send icon and the send button are clicked; neither sends a whitespace-only
        // message.
        chat.findViewById<View>(R.id.imgSendMessage).performClick()
        chat.findViewById<View>(R.id.sendButton).performClick()
        idle()
        assertTrue(chat.state.chats.isEmpty())
        // Checked in the repository as well, so the stored count is also untouched.
        assertEquals(5, runBlocking { chat.viewModel.chatRepository.getRemainingMessageLimit() })
    }

    @Test
    fun remainingMessagesCountDownAndAtZeroTheRewardedAdSendsTheMessage() {
        val first = open()
        // A fresh install starts with 5 messages; one send leaves 4.
        assertEquals(5, first.state.remainingMessageLimit)
        send(first, "hello")
        assertTrue(await { first.state.chats.size == 2 && first.state.remainingMessageLimit == 4 })
        // From here the next chat opens with today's messages used up.
        useUpTodaysMessages()

        // With no messages left, the message extra brings up the watch-ad dialog straight away.
        val chat = open("message" to "Hi there")
        assertTrue(await { watchAdDialog(chat) != null })
        val dialog = watchAdDialog(chat)!!.requireView()
        assertEquals(chat.getString(R.string.watch_ad_daily_limit), dialog.findViewById<TextView>(R.id.tvWatchAdMessage).text.toString())
        // The limit title is formatted with the daily count, 5.
        assertTrue(shown(chat, chat.getString(R.string.chat_limit_reached_title, 5)))
        dialog.findViewById<View>(R.id.btnWatchAd).performClick()
        assertTrue(await { chat.state.chats.map { it.text } == listOf("Hi there", replyTo("Hi there")) })
        // The reward adds the config's messages per reward (3); the send then takes one.
        assertEquals(2, chat.state.remainingMessageLimit)
        // Polled because the successful rewarded ad is counted after the reward has been applied.
        assertTrue(await { runBlocking { component.userRepository().getSuccessMessageRewardedAdsCount() } == 1 })
    }

    @Test
    fun aPaidUserSkipsTheDailyAndTokenLimits() {
        useUpTodaysMessages()
        paid()
        val chat = open()
        // A paid user gets a token limit of 4000.
        assertEquals(4000, chat.state.maxTokens)
        // The remaining count reads 1 before the send and still 1 after it, so a paid send takes
        // nothing from it.
        assertEquals(1, chat.state.remainingMessageLimit)
        // Past the unpaid limit of 1000 tokens, yet under the paid one, so the send goes through.
        type(chat, longText)
        assertTrue(chat.state.tokens > 1000)
        chat.findViewById<View>(R.id.sendButton).performClick()
        assertTrue(await { chat.state.chats.size == 2 && chat.state.chats[1].isComplete })
        // No watch-ad dialog appears for a paid user.
        assertNull(watchAdDialog(chat))
        assertEquals(1, chat.state.remainingMessageLimit)
    }

    @Test
    fun eachBubbleCanBeCopiedSharedAndSpokenAndTheMicFillsTheInput() {
        val chat = open()
        send(chat, "hello world")
        val reply = replyTo("hello world")
        assertTrue(await { shown(chat, reply) })
        // The row that holds the reply, whose action buttons are used below.
        val row = rowWith(chat.findViewById(R.id.rcvChat), reply)!!

        row.findViewById<View>(R.id.chatPartnerCopy).performClick()
        val clipboard = chat.getSystemService(ClipboardManager::class.java)
        // Copy puts the reply's text on the clipboard and confirms with a toast.
        assertEquals(reply, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(chat.getString(R.string.message_copied_to_clipboard), ShadowToast.getTextOfLatestToast())

        row.findViewById<View>(R.id.chatPartnerShare).performClick()
        // Share starts a chooser wrapping a send intent that carries the reply as EXTRA_TEXT.
        val share = nextStarted(chat)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(reply, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Speaking the reply uses the activity's text-to-speech engine and clears the first-use
        // flag for it.
        assertTrue(runBlocking { chat.viewModel.isFirstTtsUse() })
        row.findViewById<View>(R.id.chatPartnerSpeak).performClick()
        assertTrue(await { shadowOf(chat.textToSpeech).lastSpokenText == reply })
        assertTrue(await { !runBlocking { chat.viewModel.isFirstTtsUse() } })

        // The permission is granted first so the mic click goes straight to speech recognition.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertTrue(runBlocking { chat.viewModel.isFirstSttUse() })
        // With an empty input, this button starts the speech recognizer for a result.
        chat.findViewById<View>(R.id.llSendButton).performClick()
        var speech: Intent? = null
        // The intent is captured inside the polled lambda, so it is set once the recognizer has
        // been started.
        assertTrue(await { speech = shadowOf(chat).nextStartedActivityForResult?.intent; speech != null })
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech!!.action)
        // Feeding back a recognizer result puts its first text into the input and clears the
        // speech first-use flag.
        shadowOf(chat).receiveResult(
            speech, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("spoken words"))
        )
        assertEquals("spoken words", chat.chatInput.text.toString())
        assertTrue(await { !runBlocking { chat.viewModel.isFirstSttUse() } })
    }

    @Test
    fun anAiFriendChatShowsTheFriendSeedsItsGreetingAndIsStored() {
        val chat = open("aiProfileId" to "ai_friend_adam", "topicId" to "ai_friends")
        // An AI-friend room shows the friend header in place of the topic name.
        assertTrue(chat.findViewById<View>(R.id.layout_ai_friend_header).isShown)
        assertFalse(chat.findViewById<View>(R.id.topicNameText).isShown)
        val title = chat.findViewById<TextView>(R.id.tv_ai_friend_title)
        assertEquals("Adam", title.text.toString())
        assertEquals(ContextCompat.getColor(chat, R.color.ai_friend_bg_1), title.currentTextColor)
        assertEquals(R.drawable.ic_ai_friend_adam, shadowOf(chat.findViewById<ImageView>(R.id.iv_avatar).drawable).createdFromResId)

        val greeting = chat.getString(R.string.adam_first_chat)
        // The friend's greeting string is seeded as the only chat when the room is first opened.
        assertEquals(listOf(greeting), chat.state.chats.map { it.text })
        val friends = chat.viewModel.aiFriendsRepository
        // The session count for this profile is 1 after the first opening and becomes 2 after the
        // second, at 373.
        assertTrue(await { runBlocking { GetModelSessionNoCoroutine(friends, "ai_friend_adam")() } == 1 })

        send(chat, "hello")
        assertTrue(await { chat.state.chats.size == 3 && chat.state.chats[2].isComplete })
        assertTrue(await { events().any { it.startsWith("Chat_First_Response") } })
        // The greeting, the message and the reply are stored under a room id equal to the profile
        // id.
        assertEquals(
            listOf(greeting, "hello", replyTo("hello")),
            runBlocking { friends.lorvaRioChatDao.getMessagesByRoomId("ai_friend_adam").map { it.message } }
        )

        val again = open("aiProfileId" to "ai_friend_adam", "topicId" to "ai_friends")
        // Reopening loads all three from storage.
        assertEquals(listOf(greeting, "hello", replyTo("hello")), again.state.chats.map { it.text })
        assertTrue(await { runBlocking { GetModelSessionNoCoroutine(friends, "ai_friend_adam")() } == 2 })
    }

    @Test
    fun theReviewFlowRunsOnceAfterTheFirstMessage() {
        val chat = open()
        val users = component.userRepository()
        // Reads the stored time of the review dialog, with 0 when the key is absent.
        fun reviewShown() = runBlocking { users.getDataStore(app).data.first()[longPreferencesKey("review_dialog_show")] ?: 0L }
        assertEquals(0L, reviewShown())
        send(chat, "hello")
        // After the first reply the time is stored and the dialog flag is already cleared.
        assertTrue(await { chat.state.chats.size == 2 && reviewShown() > 0L && !chat.state.showReviewDialog })
        val shownAt = reviewShown()

        // The app's review manager is the real Play review library: here, without the Play Store,
        // its request fails, so the app's flow skips launchReviewFlow and the chat goes on.
        val manager = ChatActivity::class.java.getDeclaredField("reviewManager")
            .apply { isAccessible = true }.get(chat) as ReviewManager
        // A request made directly on the same manager shows what the app's own request ran into.
        val request = manager.requestReviewFlow()
        assertTrue(await { request.isComplete })
        assertEquals(ReviewErrorCode.PLAY_STORE_NOT_FOUND, (request.exception as ReviewException).errorCode)

        send(chat, "again")
        assertTrue(await { chat.state.chats.size == 4 && chat.state.chats[3].isComplete })
        // The second message leaves the stored time as it was, so the flow ran only once.
        assertEquals(shownAt, reviewShown())
        // The failed review request does not close the chat.
        assertFalse(chat.isFinishing)
    }

    // --- helpers ---

    private val ChatActivity.state: ChatState get() = viewModel.state.value

    /** Opens the chat with these extras, as its callers build the intent, and waits until it is loaded. */
    private fun open(vararg extras: Pair<String, String>): ChatActivity {
        // Extras are put as strings, the same way the other screens build the chat intent.
        val intent = Intent(app, ChatActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val chat = launch(ChatActivity::class.java, intent)
        // Loaded means not loading, a topic set and a positive token limit.
        assertTrue(await { chat.state.run { !isLoading && topic != null && maxTokens > 0 } })
        // Lets work queued after loading run before the test acts.
        idle()
        return chat
    }

    /** Runs the main looper with its clock moving (the token count waits 250 ms), until [done]. */
    private fun await(done: () -> Boolean): Boolean {
        // A 15-second wall-clock deadline; each round moves the looper's clock 20 ms and sleeps 10
        // ms so background threads can progress. The 250 ms token delay passes after 13 rounds
        // (260 ms). Returns false on timeout.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun idle() {
        // Twenty rounds move the looper 400 ms; used where there is no condition to wait for, only
        // work that might wrongly happen.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
    }

    private fun type(chat: ChatActivity, text: String) {
        chat.chatInput.setText(text)
        // Waits for the text to reach the state and for the token count job to finish, so the
        // token count read afterwards matches the text; a null job counts as not done.
        assertTrue(await { chat.state.inputText == text && chat.viewModel.tokenCountJob?.isCompleted == true })
    }

    private fun send(chat: ChatActivity, text: String) {
        type(chat, text)
        // Waits until the button is enabled, then clicks the send icon, the view the tests use to
        // send.
        assertTrue(await { chat.findViewById<View>(R.id.sendButton).isEnabled })
        chat.findViewById<View>(R.id.imgSendMessage).performClick()
    }

    private fun click(chat: ChatActivity, id: Int) {
        // Takes the first shown view with that id anywhere in the chat list, since rows reuse ids;
        // throws when none is shown.
        all(chat.findViewById(R.id.rcvChat)).first { it.id == id && it.isShown }.performClick()
    }

    /** The stubs/ backend's reply to a plain message. */
    private fun replyTo(text: String): String {
        // Words are split on runs of whitespace: "hello world" gives 2 words, 11 characters and
        // "dlrow olleh".
        val words = text.split(Regex("\\s+")).size
        return "You said \"$text\" ($words ${if (words == 1) "word" else "words"}, ${text.length} characters). " +
            "Reversed: \"${text.reversed()}\""
    }

    /** Every state the screen goes through from now on. */
    private fun record(chat: ChatActivity): List<ChatState> {
        val seen = mutableListOf<ChatState>()
        // The collector runs on the main thread in the activity's lifecycle scope, so the list
        // fills as the looper runs and stops when the activity is destroyed.
        chat.lifecycleScope.launch { chat.viewModel.state.collect { seen += it } }
        return seen
    }

    private fun paid() {
        // The flag is set, the subscription checked again, and the test waits until the manager
        // reports it paid.
        setPaid(true)
        app.subscriptionManager.checkSubscription()
        assertTrue(await { runBlocking { app.subscriptionManager.fetchFlag() } })
    }

    /** Today's messages are used up, as after a day of chatting. */
    private fun useUpTodaysMessages() {
        val repository: ChatRepository = component.chatRepositoryProvider.get()
        runBlocking {
            // Saving today's date with a limit of 0 makes the next opened chat start with no
            // messages left.
            repository.saveLastDate(LocalDate.now())
            repository.setRemainingMessageLimit(0)
        }
    }

    /**
     * Null while the dialog is not shown.
     */
    private fun watchAdDialog(chat: ChatActivity) =
        chat.supportFragmentManager.findFragmentByTag("watch_ad_dialog") as DialogFragment?

    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    /**
     * Depth-first: the view itself, then each child's subtree in order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Searches the activity's own window for a shown text view with exactly this text.
     */
    private fun shown(activity: Activity, text: String) =
        all(activity.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    /** Whether the action row's view [id] shows, once the user has scrolled to the end of the chat. */
    private fun shown(chat: ChatActivity, id: Int): Boolean {
        val list = chat.findViewById<RecyclerView>(R.id.rcvChat)
        // Scrolling to the last item gets the action row, which follows the last message, laid out
        // before the check.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        return all(list).any { it.id == id && it.isShown }
    }

    /**
     * Only rows the list has attached are searched, so rows scrolled out of view are not found.
     */
    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> all(row).any { it is TextView && it.isShown && it.text.toString() == text } }

    /** A server that takes connections and never answers; [block] gets its chat completions URL. */
    private fun silentServer(block: (String) -> Unit) {
        // Port 0 takes a free port, bound to loopback only.
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        // Synchronized because the accept thread adds to it while the finally block closes it.
        val held = java.util.Collections.synchronizedList(mutableListOf<Socket>())
        // A daemon thread accepts until the server closes; runCatching absorbs the exception
        // accept throws once it does.
        thread(isDaemon = true) { while (!server.isClosed) runCatching { held += server.accept() } }
        try {
            block("http://127.0.0.1:${server.localPort}/v1/chat/completions")
        } finally {
            // The server is closed first so no new socket is added while the held ones are closed.
            server.close()
            held.forEach { it.close() }
        }
    }
}
