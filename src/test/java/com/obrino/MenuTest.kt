/*
 * Robolectric tests that drive the menu activity, its tab fragments and the screens around it
 * (home, topics, both history screens, AI friends, AI tasks, AI writer), mostly by clicking views.
 * Each test checks which activity intent comes next, what the list adapters hold, or what the
 * database keeps. Timing is handled by settle, which advances the main looper in 20 ms steps until
 * a condition holds, so fragment transactions, list diffs and delayed work land before any
 * assertion; row and shown are built on it. Paid state comes from setPaid, and paidUser also has
 * the subscription manager store it. The @After hook puts every test back to unpaid.
 */
package com.obrino

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdService
import app.chat.list.ListItem
import app.data.entity.NewChatEntity
import app.data.entity.RoomEntity
import app.feature.FeatureListener
import app.feature.FeatureParams
import app.injection.ApplicationComponent
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import com.obrino.screen.menu.fragments.AiWriterFragment
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.fragments.HomeFragment
import com.obrino.screen.menu.fragments.IdeaFragment
import com.obrino.screen.menu.fragments.LorvaRioFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * JUnit reads rules from public members, and a Kotlin property's backing field is private, so
     * the annotation is placed on the getter.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Runs after every test, pass or fail, so a test that called setPaid(true) leaves the next
     * test starting unpaid.
     */
    @After
    fun unpaid() = setPaid(false)

    /**
     * A getter, not a stored value, so every access reads the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ObriNoApplication
    /**
     * Gives the tests the subscription manager and the database provider that the app itself uses.
     */
    private val component get() = app.generatedComponent() as ApplicationComponent

    /** Runs the main looper, moving its clock on, until [done] holds; fails after 10 s. */
    private fun settle(done: () -> Boolean) =
        assertTrue(waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() })

    /** The row that the list shows at [position], once it is laid out. */
    private fun RecyclerView.row(position: Int): View {
        // Assigned inside the settle lambda, because the view holder is null until the
        // RecyclerView has laid out that position.
        var row: View? = null
        settle { row = findViewHolderForAdapterPosition(position)?.itemView; row != null }
        // The !! cannot throw here: settle only returns once the lambda has seen a non-null row,
        // and otherwise it fails the test.
        return row!!
    }

    /**
     * Takes the next started intent, checks that it targets [screen] by class name, and returns it
     * so the caller can read its extras.
     */
    private fun started(activity: Activity, screen: Class<*>): Intent =
        nextStarted(activity).also { assertEquals(screen.name, it.component!!.className) }

    /**
     * Every flag name becomes a boolean extra set to true; with no flags this launches the plain
     * menu.
     */
    private fun menu(vararg flags: String): MenuActivity =
        launch(MenuActivity::class.java, Intent(app, MenuActivity::class.java).apply { flags.forEach { putExtra(it, true) } })

    /**
     * reified is needed so the `is F` check can run at runtime; tab clicks replace fragments
     * through transactions that run later on the looper.
     */
    private inline fun <reified F : Fragment> MenuActivity.shown(): F {
        var fragment: Fragment? = null
        // Waits until the container holds an F and that fragment is resumed, so its binding and
        // lists are ready to use.
        settle { fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer); fragment is F && fragment!!.isResumed }
        return fragment as F
    }

    /** Puts a screen that no route reaches into the menu's fragment container. */
    private fun <F : Fragment> MenuActivity.host(fragment: F): F {
        // commitNow applies the replace at once; settle then waits for the fragment to reach
        // resumed.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow()
        settle { fragment.isResumed }
        return fragment
    }

    /** A subscriber as the app knows one after its start: the billing stand-in is paid and the app has stored it. */
    private fun paidUser() {
        setPaid(true)
        val subscriptions = component.subscriptionManager()
        // The check does not report back directly, so the next line polls the stored flag until it
        // reads true.
        subscriptions.checkSubscription()
        // fetchFlag is called under runBlocking inside each poll; the loop ends on the first true.
        settle { runBlocking { subscriptions.fetchFlag() } }
    }

    /** Three saved chats: today, three days ago and sixty days ago. */
    private fun savedChats() = runBlocking {
        val db = component.databaseProvider.get()
        val now = System.currentTimeMillis()
        // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 86_400_000L
        // Offsets of 0, 3 and 60 days put one chat into each of three date groups: today, the
        // previous 7 days, and an older one.
        listOf(Triple("r1", "Plan a trip to Rome", now), Triple("r2", "Write a poem about rain", now - 3 * day),
            Triple("r3", "Explain black holes", now - 60 * day)).forEach { (room, message, at) ->
            db.getRoomDao().insertRoom(RoomEntity(0, room, "general", message, at, at))
            // Each room also gets one stats row with message id "m-" plus the room id; the history
            // lists read rooms through these rows.
            db.getStatsDao().insertAll(listOf(NewChatEntity(0, room, "m-$room", message, true, at)))
        }
    }

    /**
     * Drops the date headers and keeps the room ids in display order, for example [r1, r2, r3] for
     * the seeded chats.
     */
    private fun HistoryFragment.chats() = adapter.currentList.filterIsInstance<ListItem.ChatItem>().map { it.chat.chatRoomId }

    @Test
    fun menuOpensOnHomeAndTheTabsSwapTheirFragments() {
        val menu = menu()
        menu.shown<HomeFragment>()
        val bar = menu.binding
        // The badge is shown after launch, not at once, so the test waits for it before checking
        // the free-user layout.
        settle { bar.lorvaRioBadge.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, bar.menuLayout.visibility)
        assertEquals(View.GONE, bar.paidUserView.visibility)

        bar.ideaTab.performClick()
        menu.shown<IdeaFragment>()
        bar.historyTab.performClick()
        menu.shown<HistoryFragment>()
        assertEquals(app.getString(R.string.title_history), bar.titleText.text.toString())
        bar.lorvaRioTab.performClick()
        menu.shown<LorvaRioFragment>()
        // Opening the AI Friends tab hides the badge.
        assertEquals(View.GONE, bar.lorvaRioBadge.visibility)
        bar.homeTab.performClick()
        menu.shown<HomeFragment>()

        // For a free user, the menu layout opens the paywall and the logo switches the container
        // to history.
        bar.menuLayout.performClick()
        started(menu, PaywallActivity::class.java)
        bar.logoLayout.performClick()
        menu.shown<HistoryFragment>()

        // Once AI Friends has been opened, the badge stays hidden.
        val again = menu()
        settle { again.binding.lorvaRioBadge.visibility == View.GONE }
    }

    @Test
    fun launchFlagsShowThePaywallAndSubscribersSeeThePaidView() {
        // Each launch flag on its own opens the paywall.
        started(menu("isFirstOnboarding"), PaywallActivity::class.java)
        started(menu("showPaywallAfterLaunch"), PaywallActivity::class.java)
        val plain = menu()
        // Flushes any launch work that was posted, so the null check below covers everything this
        // menu might start.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(plain).nextStartedActivity)

        // Once a paid state is stored, the same flag opens nothing; the paid view replaces the
        // menu layout.
        paidUser()
        val paid = menu("showPaywallAfterLaunch")
        settle { paid.binding.paidUserView.visibility == View.VISIBLE }
        assertEquals(View.GONE, paid.binding.menuLayout.visibility)
        assertNull(shadowOf(paid).nextStartedActivity)
    }

    @Test
    fun homeTilesOpenChatsThroughTheInterstitial() {
        val menu = menu()
        val home = menu.shown<HomeFragment>()
        // Home row 1 holds a nested grid of topic tiles, and its first tile is General.
        val grid = home.binding.recyclerView.row(1).findViewById<RecyclerView>(R.id.listViewItem)
        val tile = grid.row(0)
        assertEquals("General", tile.findViewById<TextView>(R.id.topicNameLabel).text.toString())

        tile.performClick()
        val chat = started(menu, ChatActivity::class.java)
        // The tile passes its topic id and a generated, non-empty room id to the chat.
        assertEquals("old_general", chat.getStringExtra("topicId"))
        assertFalse(chat.getStringExtra("roomId").isNullOrEmpty())

        // The text view opens the translator. The layout opens a chat that carries the grammar
        // topic and its template.
        home.binding.textView.performClick()
        started(menu, TranslationActivity::class.java)
        home.binding.layout.performClick()
        val grammar = started(menu, ChatActivity::class.java)
        assertEquals("old_grammar", grammar.getStringExtra("topicId"))
        assertEquals("old_grammar_fix", grammar.getStringExtra("templateId"))
    }

    @Test
    fun ideaChipsFilterTheTemplatesAndOpenChats() {
        val menu = menu()
        menu.binding.ideaTab.performClick()
        val idea = menu.shown<IdeaFragment>()
        // Two suggestion chips load, while the template list stays empty until a chip is picked.
        settle { idea.binding.rvRecommend.adapter!!.itemCount == 2 }
        assertEquals(0, idea.binding.rvIdea.adapter!!.itemCount)

        // Picking chip 1 leaves one template; tapping it sends its topic, template id and prompt
        // text to a new chat.
        idea.binding.rvRecommend.row(1).performClick()
        settle { idea.binding.rvIdea.adapter!!.itemCount == 1 }
        idea.binding.rvIdea.row(0).performClick()
        val chat = started(menu, ChatActivity::class.java)
        assertEquals("grammar_correction", chat.getStringExtra("topicId"))
        assertEquals("grammar_fix", chat.getStringExtra("templateId"))
        assertEquals("Correct the grammar of this text:", chat.getStringExtra("message"))
        assertFalse(chat.getStringExtra("roomId").isNullOrEmpty())

        // The question field also starts a chat.
        idea.binding.etQuestion.performClick()
        started(menu, ChatActivity::class.java)
    }

    @Test
    fun historyGroupsChatsByDateAndSearchFiltersThem() {
        savedChats()
        val menu = menu()
        menu.binding.historyTab.performClick()
        val history = menu.shown<HistoryFragment>()
        // Newest first: r1 (today), r2 (3 days ago), r3 (60 days ago).
        settle { history.chats() == listOf("r1", "r2", "r3") }
        // Headers sit in the same list as the chats; one header per group gives three, with the
        // oldest group's label left unchecked.
        val headers = history.adapter.currentList.filterIsInstance<ListItem.HeaderItem>().map { it.headerTitle }
        assertEquals(3, headers.size)
        assertEquals(listOf(app.getString(R.string.chat_list_label_today), app.getString(R.string.chat_list_label_previous_7_days)), headers.take(2))

        history.binding.searchField.setText("poem")
        // After one second of looper time the list still holds all three chats, so the filter is
        // applied only later; settle then waits for r2 alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(3, history.chats().size)
        settle { history.chats() == listOf("r2") }

        history.binding.searchField.setText("nothing like this")
        // With no match, the empty-state animation is shown and the list is hidden.
        settle { history.binding.llLottie.visibility == View.VISIBLE && history.binding.rvHistory.visibility == View.GONE }
        // A blank search is no filter: every chat comes back.
        history.binding.searchField.setText("   ")
        settle { history.chats().size == 3 }
    }

    @Test
    fun historySelectsAndDeletesChatsAndOpensThemForSubscribersOnly() {
        savedChats()
        val menu = menu()
        menu.binding.historyTab.performClick()
        val history = menu.shown<HistoryFragment>()
        settle { history.chats().size == 3 }

        // Adapter position 0 is the Today header, so row 1 is r1; a free user tapping a saved chat
        // gets the paywall.
        history.binding.rvHistory.row(1).performClick()
        started(menu, PaywallActivity::class.java)
        // A new chat opens even without a subscription.
        history.binding.ivNew.performClick()
        started(menu, ChatActivity::class.java)

        history.binding.ivMore.performClick()
        // ivMore enters selection mode: delete is shown but stays disabled until a row is
        // selected.
        settle { history.binding.tvDelete.visibility == View.VISIBLE && !history.binding.tvDelete.isEnabled }
        history.binding.rvHistory.row(1).performClick()
        settle { history.binding.tvDelete.isEnabled }
        // Deleting r1 removes it from the list and from the stats table, and a toast reports a
        // count of 1.
        history.binding.tvDelete.performClick()
        settle { history.chats() == listOf("r2", "r3") }
        assertEquals(app.getString(R.string.chat_deleted_message, 1), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { component.databaseProvider.get().getStatsDao().getRecentChats() }.none { it.chatRoomId == "r1" })

        paidUser()
        val paid = menu()
        paid.binding.historyTab.performClick()
        val paidHistory = paid.shown<HistoryFragment>()
        settle { paidHistory.chats().size == 2 }
        // With r1 gone, position 0 is now the header above r2, so row 1 is r2; a subscriber opens
        // it with its room and topic ids.
        paidHistory.binding.rvHistory.row(1).performClick()
        val chat = started(paid, ChatActivity::class.java)
        assertEquals("r2", chat.getStringExtra("roomId"))
        assertEquals("general", chat.getStringExtra("topicId"))
    }

    @Test
    fun aiFriendsLockedFriendOpensThePaywallWhileUnpaidAndOthersOpenTheirChat() {
        val menu = menu()
        menu.binding.lorvaRioTab.performClick()
        val friends = menu.shown<LorvaRioFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Three friends load. Row 1 is locked while unpaid and opens the paywall; row 0 opens its
        // chat with its profile id and the friends topic.
        settle { friends.adapter!!.itemCount == 3 }
        friends.row(1).performClick()
        started(menu, PaywallActivity::class.java)
        friends.row(0).performClick()
        val chat = started(menu, ChatActivity::class.java)
        assertEquals("ai_friend_linda", chat.getStringExtra("aiProfileId"))
        assertEquals("ai_friends", chat.getStringExtra("topicId"))

        paidUser()
        val paid = menu()
        paid.binding.lorvaRioTab.performClick()
        val paidFriends = paid.shown<LorvaRioFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        settle { paidFriends.adapter!!.itemCount == 3 }
        // After paidUser, the same locked row opens its chat instead.
        paidFriends.row(1).performClick()
        assertEquals("ai_friend_kira", started(paid, ChatActivity::class.java).getStringExtra("aiProfileId"))
    }

    @Test
    fun homeActivityTemplateOpensAChatAndTheSubscribeButtonThePaywall() {
        val home = launch(HomeActivity::class.java)
        val chips = home.findViewById<RecyclerView>(R.id.topicRecyclerView)
        // Two topic chips load; chip 1 narrows the templates to one, which opens a grammar chat.
        settle { chips.adapter!!.itemCount == 2 }
        chips.row(1).performClick()
        val templates = home.findViewById<RecyclerView>(R.id.templateRecyclerView)
        settle { templates.adapter!!.itemCount == 1 }
        templates.row(0).performClick()
        val chat = started(home, ChatActivity::class.java)
        assertEquals("grammar_correction", chat.getStringExtra("topicId"))
        assertEquals("grammar_fix", chat.getStringExtra("templateId"))

        // The subscribe button is visible for a free user and leads to the paywall.
        settle { home.subscriptionButton.visibility == View.VISIBLE }
        home.subscriptionButton.performClick()
        started(home, PaywallActivity::class.java)
    }

    @Test
    fun historyActivityHostsTheHistoryList() {
        savedChats()
        val screen = launch(HistoryActivity::class.java)
        // The activity hosts the same HistoryFragment, so the helper chats() works on it too.
        val history = screen.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as HistoryFragment
        settle { history.chats().size == 3 }
        // The back button finishes the activity.
        screen.findViewById<View>(R.id.backButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun topicActivityTileOpensItsChatAfterTheAd() {
        val screen = launch(TopicActivity::class.java)
        // Four items load; row 1 opens a chat with the grammar topic.
        settle { screen.listView.adapter!!.itemCount == 4 }
        screen.listView.row(1).performClick()
        assertEquals("grammar_correction", started(screen, ChatActivity::class.java).getStringExtra("topicId"))
    }

    @Test
    fun chatHistoryActivityOpensSelectsAndDeletesChatsAndPaywallsDelete() {
        savedChats()
        val screen = launch(ChatHistoryActivity::class.java)
        val list = screen.binding.recyclerView
        // This list has no date headers, so its item count equals the three seeded chats and row 0
        // is r1.
        settle { list.adapter!!.itemCount == 3 }
        list.row(0).performClick()
        assertEquals("r1", started(screen, ChatActivity::class.java).getStringExtra("roomId"))

        // Unpaid, the pro button opens the paywall. After setPaid(true) alone, with no stored
        // flag, the same click starts nothing.
        screen.binding.proButton.performClick()
        started(screen, PaywallActivity::class.java)
        setPaid(true)
        screen.binding.proButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)

        // Select mode: picking row 0 enables clear, and clearing deletes that chat, leaving 2
        // items and a count-of-1 toast.
        screen.binding.selectButton.performClick()
        settle { screen.selecting }
        list.row(0).performClick()
        settle { screen.binding.clearButton.isEnabled }
        screen.binding.clearButton.performClick()
        settle { list.adapter!!.itemCount == 2 }
        assertEquals(app.getString(R.string.chat_deleted_message, 1), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aiTasksCategoriesFilterSectionsAndPremiumTasksAreLockedWhileUnpaid() {
        val menu = menu()
        val tasks = menu.host(AiTasksFragment()).requireView()
        val categories = tasks.findViewById<RecyclerView>(R.id.taskCategoryList)
        val writing = tasks.findViewById<View>(R.id.taskSectionN)
        val study = tasks.findViewById<View>(R.id.taskSectionO)
        // Three categories load. Category 1 shows the taskSectionN section and hides taskSectionO;
        // category 2 does the reverse.
        settle { categories.adapter!!.itemCount == 3 }
        categories.row(1).performClick()
        settle { writing.visibility == View.VISIBLE && study.visibility == View.GONE }

        writing.findViewById<RecyclerView>(R.id.taskSectionList).row(0).performClick()
        // The first task in the taskSectionN section opens a chat with its task id.
        assertEquals("email", started(menu, ChatActivity::class.java).getStringExtra("aiTaskId"))
        categories.row(2).performClick()
        settle { study.visibility == View.VISIBLE && writing.visibility == View.GONE }
        study.findViewById<RecyclerView>(R.id.taskSectionList).row(0).performClick()
        // The first task in the taskSectionO section opens the paywall while unpaid.
        started(menu, PaywallActivity::class.java)

        // Only setPaid here, with no paidUser, yet a fresh fragment lists two tasks in that
        // section and its first one opens a chat.
        setPaid(true)
        val paidMenu = menu()
        val paid = paidMenu.host(AiTasksFragment()).requireView()
        val paidStudy = paid.findViewById<View>(R.id.taskSectionO).findViewById<RecyclerView>(R.id.taskSectionList)
        settle { paidStudy.adapter!!.itemCount == 2 }
        paidStudy.row(0).performClick()
        assertEquals("explain", started(paidMenu, ChatActivity::class.java).getStringExtra("aiTaskId"))
    }

    @Test
    fun aiWriterFollowsTheSubscriptionAndOffersThePaywall() {
        val menu = menu()
        val writer = menu.host(AiWriterFragment()).requireView()
        // For a free user, the icon and label are shown and the new-fairy-tale button opens the
        // paywall.
        settle { writer.findViewById<View>(R.id.writerIconImage).visibility == View.VISIBLE && writer.findViewById<View>(R.id.writerLabelText).visibility == View.VISIBLE }
        writer.findViewById<View>(R.id.writerNewFairyTaleButton).performClick()
        started(menu, PaywallActivity::class.java)

        paidUser()
        val paid = menu().host(AiWriterFragment()).requireView()
        // For a stored subscriber, both the icon and the label are gone.
        settle { paid.findViewById<View>(R.id.writerIconImage).visibility == View.GONE && paid.findViewById<View>(R.id.writerLabelText).visibility == View.GONE }
    }

    @Test
    fun adServiceShowsTheInterstitialThenOpensTheFeatureAndEventsAreLogged() {
        val menu = menu()
        val opened = mutableListOf<String>()
        // The listener records each feature it is handed, so the test can check that showAd ends
        // by reporting "translator".
        val ads = AdService(menu, true, object : FeatureListener {
            override fun onFeatureResult(params: FeatureParams) {
                opened += params.feature
            }
        })
        // Lets the service's setup work on the looper finish before showAd runs.
        shadowOf(Looper.getMainLooper()).idle()
        ads.showAd("translator")
        // The check runs right after showAd, so the listener has already been called by the time
        // showAd returns.
        assertEquals(listOf("translator"), opened)

        menu.binding.historyTab.performClick()
        // Opening the history tab writes a History_Open event under the Analytics log tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("History_Open") })
    }
}
