/*
 * Drives the translation screen under Robolectric against the local backend that BackendRule
 * starts for each test, covering tabs and back navigation, sending, the daily and token limits,
 * the paid state, language swap and picking, speech, copy and share, and the history tab. Every
 * test begins with open(), which waits until the first tab's view model has loaded. The helpers
 * send, translate, replyRow and adDialog all poll through settle, which advances the main looper's
 * clock in 50 ms steps until a condition holds or 10 s pass. Assertions read the fragment tagged
 * "f0" and its view model's mutableUiState and repositories directly.
 */
package com.obrino

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.obrino.screen.translation.ChatUiState
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.screen.translation.fragments.TranslationHistoryFragment
import com.obrino.screen.translation.languageselection.LanguageSelectionActivity
import com.obrino.util.dialog.watchad.WatchAdDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import translation.TranslationHistory
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * setPaid writes a static field that outlives the test, so billing is reset to unpaid after
     * every test, including paidUserSkipsTheLimits.
     */
    @After
    fun unpaid() = setPaid(false)

    @Test
    fun tabsBackUpAndPro() {
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Translation", "Expressions"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // For an unpaid user the Pro button is shown, and tapping it must start PaywallActivity.
        assertTrue(screen.findViewById<View>(R.id.proButtonLayout).isShown)
        screen.findViewById<View>(R.id.proButtonLayout).performClick()
        assertEquals(PaywallActivity::class.java.name, nextStarted(screen).component!!.className)

        tabs.getTabAt(1)!!.select()
        // Selecting a tab does not move the pager at once, so the test polls until page 1 is
        // current.
        assertTrue(settle { screen.findViewById<ViewPager2>(R.id.viewPager).currentItem == 1 })
        // The first Back from page 1 returns to page 0 without finishing the activity; only the
        // second Back, on page 0, finishes it.
        screen.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, screen.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertFalse(screen.isFinishing)
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)

        val again = open()
        translate(again, "Good morning")
        shadowOf(again).clickMenuItem(android.R.id.home)
        assertTrue(again.isFinishing)
        // Leaving through the toolbar's Up item must also leave the view model with no chat
        // messages, even though a translation added some.
        assertTrue(tab(again).viewModel.mutableUiState.value.messages.isEmpty())
    }

    /** A Pro tap blocks the main thread on a "user" write; a first-use write started there must not need it. */
    @Test
    fun proTapWhileTheFirstUseIsStored() {
        val userRepository = tab(open()).viewModel.userRepository
        // Main.immediate runs the first-use write on the test thread up to its first suspension.
        // runBlocking below then blocks that same thread, as the Pro tap does.
        CoroutineScope(Dispatchers.Main.immediate).launch { userRepository.updateTranslatorFirstUse() }
        // If setDisplayNo waits on the pending first-use write, the 10 s timeout turns the hang
        // into a test failure.
        runBlocking { withTimeout(10_000) { userRepository.setDisplayNo(2) } }
    }

    @Test
    fun translatesThroughTheBackendAndStoresThePair() {
        val screen = open()
        screen.findViewById<EditText>(R.id.translationInput).setText("Good morning")
        // For an unpaid user "Good morning" counts as 6 of a 1000 limit. The count is polled
        // because it may update only after a delay.
        assertTrue(settle { screen.findViewById<TextView>(R.id.tokenCountText).text.toString() == "6/1000" })

        translate(screen, "Good morning")
        assertEquals("", screen.findViewById<EditText>(R.id.translationInput).text.toString())
        // The daily budget starts at 5, so one reply leaves 4.
        assertTrue(settle { tab(screen).viewModel.mutableUiState.value.remainingMessages == 4 })
        // single() throws unless exactly one pair was stored.
        val stored = runBlocking { tab(screen).viewModel.translationRepository.loadHistory() }.single()
        assertEquals(listOf("en", "es", "Good morning", "[Spanish] Good morning"),
            listOf(stored.sourceLanguageCode, stored.targetLanguageCode, stored.sourceMessage, stored.targetMessage))
    }

    @Test
    fun blankTextIsNotSent() {
        val screen = open()
        // Whitespace only. There is no reply to wait for, so pause() lets time run before the test
        // checks that nothing was sent and the budget is still 5.
        send(screen, "   ")
        pause()
        assertTrue(tab(screen).viewModel.mutableUiState.value.messages.isEmpty())
        assertEquals(5, tab(screen).viewModel.mutableUiState.value.remainingMessages)
    }

    @Test
    fun dailyLimitOffersARewardedAdThatGrantsMoreTranslations() {
        val screen = open()
        // Five translations use up the daily budget, with remaining going 4, 3, 2, 1, 0.
        for (i in 1..5) {
            translate(screen, "text $i")
            assertTrue(settle { tab(screen).viewModel.mutableUiState.value.remainingMessages == 5 - i })
        }
        // The sixth send must open the ad dialog with the daily-limit message and hold the text
        // back untranslated.
        send(screen, "one more")
        val dialog = adDialog(screen)
        assertEquals(screen.getString(R.string.watch_ad_daily_limit), dialog.requireView().findViewById<TextView>(R.id.tvWatchAdMessage).text.toString())
        assertNull(replyRow(screen, "[Spanish] one more"))

        dialog.requireView().findViewById<View>(R.id.btnWatchAd).performClick()
        // Watching the ad lets the held text through, and the test expects 2 translations left
        // afterwards.
        assertTrue(settle { replyRow(screen, "[Spanish] one more") != null })
        assertTrue(settle { tab(screen).viewModel.mutableUiState.value.remainingMessages == 2 })
    }

    @Test
    fun textOverTheTokenLimitIsHeldBack() {
        val screen = open()
        // 1100 repetitions of "word " exceed the unpaid limit of 1000, so the limit banner
        // appears.
        screen.findViewById<EditText>(R.id.translationInput).setText("word ".repeat(1100))
        assertTrue(settle { screen.findViewById<View>(R.id.limitAdView).isShown })
        assertTrue(screen.findViewById<TextView>(R.id.tokenCountText).text.endsWith("/1000"))
        // No tap opens this dialog; going over the limit shows it, with the limit value 1000
        // formatted into its message.
        val dialog = adDialog(screen)
        assertEquals(screen.getString(R.string.watch_ad_token_limit, 1000), dialog.requireView().findViewById<TextView>(R.id.tvWatchAdMessage).text.toString())
        dialog.requireView().findViewById<View>(R.id.btnClose).performClick()
        // Dismissal is not synchronous, so the test waits until the fragment is removed.
        assertTrue(settle { screen.supportFragmentManager.findFragmentByTag("watch_ad_dialog") == null })

        // Sending while over the limit must neither add a message nor clear the input.
        screen.findViewById<View>(R.id.sendButton).performClick()
        pause()
        assertTrue(tab(screen).viewModel.mutableUiState.value.messages.isEmpty())
        assertEquals("word ".repeat(1100), screen.findViewById<EditText>(R.id.translationInput).text.toString())
    }

    @Test
    fun paidUserSkipsTheLimits() {
        // Set before open() so the screen loads with the paid limits, which the 4000 token limit
        // below confirms.
        setPaid(true)
        val screen = open()
        screen.findViewById<EditText>(R.id.translationInput).setText("Good evening")
        assertTrue(settle { screen.findViewById<TextView>(R.id.tokenCountText).text.endsWith("/4000") })
        // Two successful messages on record, then five replies: a paid user still has no chat limit.
        runBlocking { tab(screen).viewModel.userRepository.setRewardedAdsCount(2) }
        translate(screen, "Good evening")
        pause()
        // A paid user's budget stays at 5 after a reply, and no ad dialog appears.
        assertEquals(5, tab(screen).viewModel.mutableUiState.value.remainingMessages)
        assertNull(screen.supportFragmentManager.findFragmentByTag("watch_ad_dialog"))
        // Four more replies make five in total, which still does not mark the chat limit as
        // reached.
        for (i in 2..5) translate(screen, "text $i")
        assertFalse(tab(screen).viewModel.mutableUiState.value.isChatLimitReached)
    }

    @Test
    fun swapExchangesTheLanguagesAndStoresThem() {
        val screen = open()
        screen.findViewById<View>(R.id.swapLanguageButton).performClick()
        // The defaults are English to Spanish, so after a swap the labels read Spanish then
        // English.
        assertTrue(settle { screen.findViewById<TextView>(R.id.sourceLanguageText).text.toString() == "Spanish" })
        assertEquals("English", screen.findViewById<TextView>(R.id.targetLanguageText).text.toString())
        val repository = tab(screen).viewModel.translationRepository
        // The pair is stored after the labels change, so wait for the store too.
        assertTrue(settle { runBlocking { repository.getSelectedSourceLanguageCode() to repository.getSelectedTargetLanguageCode() } == ("es" to "en") })

        // With the pair swapped, the backend's reply carries the "[English]" prefix, so the
        // default expected reply is overridden.
        translate(screen, "Hola", "[English] Hola")
    }

    @Test
    fun sourceLanguageIsPickedFromTheSearchableList() {
        val screen = open()
        screen.findViewById<View>(R.id.sourceLanguageButton).performClick()
        // The language button starts the picker for a result, with list_type telling it which side
        // is being chosen.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(LanguageSelectionActivity::class.java.name, request.component!!.className)
        assertEquals("source_language", request.getStringExtra("list_type"))

        // Robolectric does not run the started activity, so the test builds the picker from the
        // request intent itself.
        val picker = Robolectric.buildActivity(LanguageSelectionActivity::class.java, request).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.languageList)
        // The unfiltered list holds 16 languages.
        assertTrue(settle { list.adapter!!.itemCount == 16 })
        picker.findViewById<EditText>(R.id.searchField).setText("zzz")
        assertTrue(settle { list.adapter!!.itemCount == 0 })
        picker.findViewById<EditText>(R.id.searchField).setText("fre")
        // childCount is checked as well so that the single row is laid out before it is tapped.
        assertTrue(settle { list.adapter!!.itemCount == 1 && list.childCount == 1 })
        assertEquals("French", list.getChildAt(0).findViewById<TextView>(R.id.languageLabel).text.toString())
        list.getChildAt(0).performClick()

        // Tapping a row finishes the picker with RESULT_OK, echoing list_type and putting the
        // chosen code in "result".
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("source_language" to "fr", result.getStringExtra("list_type") to result.getStringExtra("result"))
        // The test hands the result to the translation screen by hand, as the system would on
        // return.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result)
        assertTrue(settle { screen.findViewById<TextView>(R.id.sourceLanguageText).text.toString() == "French" })
        assertEquals("fr", runBlocking { tab(screen).viewModel.translationRepository.getSelectedSourceLanguageCode() })
    }

    @Test
    fun speakListenCopyAndShare() {
        val screen = open()
        // The row is returned only once the reply has finished.
        val row = translate(screen, "Thank you")

        row.findViewById<View>(R.id.chatPartnerSpeak).performClick()
        // The TextToSpeech shadow records the last spoken text; it is polled rather than read at
        // once.
        assertTrue(settle { shadowOf(tab(screen).textToSpeech).lastSpokenText == "[Spanish] Thank you" })

        row.findViewById<View>(R.id.chatPartnerCopy).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("[Spanish] Thank you", clipboard.primaryClip!!.getItemAt(0).text.toString())

        row.findViewById<View>(R.id.chatPartnerShare).performClick()
        // Sharing wraps the share intent in a chooser, and the inner intent sits in EXTRA_INTENT.
        val chooser = nextStarted(screen)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated but still returns the inner intent.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("[Spanish] Thank you", share.getStringExtra(Intent.EXTRA_TEXT))

        // RECORD_AUDIO is granted first, so the test expects the tap to start the recognizer
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        screen.findViewById<View>(R.id.speechInputButton).performClick()
        val speech = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        // The recognizer is asked for the current source language, "en".
        assertEquals("en", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Good night"))
        // The first recognized result is written into the input field.
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, heard)
        assertEquals("Good night", screen.findViewById<EditText>(R.id.translationInput).text.toString())
    }

    @Test
    fun historyIsGroupedByDateAndSelectedEntriesAreDeleted() {
        val screen = open()
        // Returns noon of the given day in milliseconds, which keeps each entry well inside its
        // date; for example, at(today.minusDays(3)) is 12:00 three days ago.
        fun at(day: LocalDate, hour: Int = 12) = day.toDateTimeAtStartOfDay().plusHours(hour).millis
        val today = LocalDate()
        runBlocking {
            // Five entries fall into four groups: two today, one 3 days ago, one 20 days ago and
            // one in March 2020, giving 9 rows with the headers.
            tab(screen).viewModel.translationRepository.insertHistory(listOf(
                TranslationHistory(0, "a", "en", "es", "Hello", "[Spanish] Hello", System.currentTimeMillis()),
                TranslationHistory(0, "b", "en", "es", "Thanks", "[Spanish] Thanks", System.currentTimeMillis() - 1000),
                TranslationHistory(0, "c", "en", "fr", "Good night", "[French] Good night", at(today.minusDays(3))),
                TranslationHistory(0, "d", "en", "de", "See you", "[German] See you", at(today.minusDays(20))),
                TranslationHistory(0, "e", "en", "it", "Old", "[Italian] Old", at(LocalDate(2020, 3, 15))),
            ))
        }
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        lateinit var history: TranslationHistoryFragment
        fun rows() = history.chatAdapter.currentList.map {
            when (it) {
                is ChatUiState.HeaderItem -> "# " + it.headerTitle
                is ChatUiState.HistoryItem -> it.history.translation.sourceMessage
            }
        }
        // FragmentStateAdapter tags page fragments "f" plus the item id, so "f1" is the history
        // page. The poll waits until it exists and shows all 9 rows.
        assertTrue(settle {
            (screen.supportFragmentManager.findFragmentByTag("f1") as? TranslationHistoryFragment)?.also { history = it } != null &&
                history.chatAdapter.itemCount == 9
        })
        assertEquals(listOf("# Today", "Hello", "Thanks", "# Previous 7 days", "Good night",
            "# Previous 30 days", "See you", "# March 2020", "Old"), rows())

        val root = history.requireView()
        root.findViewById<View>(R.id.selectButton).performClick()
        assertTrue(settle { root.findViewById<View>(R.id.selectionActions).isShown })
        // In selection mode, Delete stays disabled while nothing is selected.
        assertFalse(root.findViewById<View>(R.id.deleteSelectedButton).isEnabled)
        val list = root.findViewById<RecyclerView>(R.id.historyList)
        // Searches only rows that are laid out, which includes all 9 here.
        val thanks = list.children.first { it.findViewById<TextView>(R.id.historySourceText)?.text?.toString() == "Thanks" }
        assertTrue(settle { thanks.findViewById<CheckBox>(R.id.historyCheckBox).isShown })
        // In selection mode, tapping a row checks it, and that enables Delete.
        thanks.performClick()
        assertTrue(settle { root.findViewById<View>(R.id.deleteSelectedButton).isEnabled })

        root.findViewById<View>(R.id.deleteSelectedButton).performClick()
        // Only the "Thanks" row goes; the Today header stays, because "Hello" is still under it.
        assertTrue(settle { history.chatAdapter.itemCount == 8 })
        assertEquals("1 deleted", ShadowToast.getTextOfLatestToast())
        assertFalse("Thanks" in rows())
        // The repository keeps the other 4 of the 5 entries.
        assertEquals(4, runBlocking { tab(screen).viewModel.translationRepository.loadHistory() }.size)

        root.findViewById<View>(R.id.closeSelectionButton).performClick()
        assertTrue(settle { root.findViewById<View>(R.id.normalActions).isShown })
        assertFalse(root.findViewById<View>(R.id.selectionActions).isShown)
        // Closing selection mode brings back the normal actions and hides every checkbox.
        assertTrue(settle { list.children.none { it.findViewById<CheckBox>(R.id.historyCheckBox)?.isShown == true } })
    }

    /** Like waitUntil, and lets the main looper's clock run too (debounces, delays, ad loads). */
    private fun settle(done: () -> Boolean): Boolean =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** Lets a second of the app's time pass. */
    private fun pause() = repeat(20) {
        // Twenty steps of 50 ms of looper time make one second of app time, and the real 20 ms
        // sleeps let background threads finish their work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    /** The translation screen as the Home tile opens it, once its languages and limits are loaded. */
    private fun open(): TranslationActivity {
        val app = RuntimeEnvironment.getApplication()
        // An explicit intent for TranslationActivity, the same one the Home tile sends.
        val screen = launch(TranslationActivity::class.java, Intent(app, TranslationActivity::class.java))
        // Waits until the first page's view model has finished loading and has a budget above 0,
        // so tests start from a settled state.
        assertTrue(settle {
            (screen.supportFragmentManager.findFragmentByTag("f0") as? TranslationFragment)
                ?.viewModel?.mutableUiState?.value?.let { !it.isLoading && it.remainingMessages > 0 } == true
        })
        return screen
    }

    /**
     * The cast throws if the first page does not exist yet, so this is called only after open().
     */
    private fun tab(screen: TranslationActivity) = screen.supportFragmentManager.findFragmentByTag("f0") as TranslationFragment

    /** Types [text] and taps Send once the button is enabled. */
    private fun send(screen: TranslationActivity, text: String) {
        screen.findViewById<EditText>(R.id.translationInput).setText(text)
        val sendButton = screen.findViewById<View>(R.id.sendButton)
        // Send enables only after the text change has been processed, so the test polls before
        // tapping.
        assertTrue(settle { sendButton.isEnabled })
        sendButton.performClick()
    }

    /** Sends [text] and returns the list row showing the finished [reply]. */
    private fun translate(screen: TranslationActivity, text: String, reply: String = "[Spanish] $text"): View {
        send(screen, text)
        var row: View? = null
        // replyRow matches a row only once its speak button shows, and the poll also waits for
        // isResponding to clear, so the returned row holds the finished reply.
        assertTrue("no reply \"$reply\"", settle {
            row = replyRow(screen, reply)
            row != null && !tab(screen).viewModel.mutableUiState.value.isResponding
        })
        return row!!
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view is not found.
     */
    private fun replyRow(screen: TranslationActivity, reply: String): View? =
        screen.findViewById<RecyclerView>(R.id.translationList).children.firstOrNull {
            it.findViewById<TextView>(R.id.chatPartnerText)?.text?.toString() == reply &&
                it.findViewById<View>(R.id.chatPartnerSpeak).isShown
        }

    private fun adDialog(screen: TranslationActivity): WatchAdDialog {
        var dialog: WatchAdDialog? = null
        assertTrue(settle {
            dialog = screen.supportFragmentManager.findFragmentByTag("watch_ad_dialog") as? WatchAdDialog
            // The test waits for the dialog's view, not just the fragment, so the findViewById
            // calls on requireView() succeed.
            dialog?.view != null
        })
        return dialog!!
    }
}
