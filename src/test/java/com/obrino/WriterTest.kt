/*
 * Robolectric tests that drive the writer chat, the GPT-4 upsell dialog and bottom sheet, and both
 * chat histories through their real screens, with BackendRule active for each test. Two helpers
 * read a view tree: one collects the visible texts and one finds the RecyclerView row that shows a
 * given text. writeFairyTale sends a prompt and waits for a reply that begins with You said and
 * the quoted prompt, the form that LocalBackend.answer produces. Steps that wait on asynchronous
 * work poll with waitUntil. Started activities are taken from the host's queue, and a test
 * launches them itself when it needs them.
 */
package com.obrino

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.chat.repository.saveChats
import app.injection.ApplicationComponent
import com.obrino.screen.chat.dialoggpt4.DialogGpt4ChatFragment
import com.obrino.screen.chat.dialoggpt4.DialogGptViewModel
import com.obrino.screen.chat.dialoggpt4.Gpt4BottomSheet
import com.obrino.screen.writer.chat.FairyChatActivity
import com.obrino.screen.writer.history.FairyChatHistoryActivity
import kotlinx.coroutines.runBlocking
import model.ChatMessage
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
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WriterTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Runs after every test; two tests here call setPaid(true), so without this their paid state
     * could carry into later tests.
     */
    @After
    fun unpaid() = setPaid(false)

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The texts of the visible TextViews under [root]. */
    private fun texts(root: View): List<String> =
        if (root.visibility != View.VISIBLE) emptyList()
        else if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.text?.toString())

    /** The row of a RecyclerView under [root] that shows [text]. */
    private fun rowWith(root: View, text: String): View? {
        // Only the RecyclerView's attached children are checked, so a row scrolled out of view is
        // not found; the match is the item view itself, so a caller can click the whole row.
        if (root is RecyclerView) return (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { text in texts(it) }
        // Other groups are searched depth-first, and the first matching row in child order wins; a
        // leaf view gives null.
        if (root is ViewGroup) return (0 until root.childCount).firstNotNullOfOrNull { rowWith(root.getChildAt(it), text) }
        return null
    }

    /** Opens the writer, starts a chat and sends [text]; returns the activity once the reply shows. */
    private fun writeFairyTale(text: String): FairyChatActivity {
        val writer = launch(FairyChatActivity::class.java)
        writer.findViewById<View>(R.id.startChatButton).performClick()
        // The send button exists only after the chat starts, so the test waits for it before
        // typing.
        assertTrue(waitUntil { writer.findViewById<View>(R.id.fairySend) != null })
        writer.findViewById<EditText>(R.id.fairyInput).setText(text)
        writer.findViewById<View>(R.id.fairySend).performClick()
        // Example: "a brave little dragon" comes back as You said "a brave little dragon" (4
        // words, 21 characters)...; a prefix match holds even before the counts and reversed text
        // arrive.
        assertTrue(waitUntil { texts(writer.findViewById(R.id.fairyMessages)).any { it.startsWith("You said \"$text\"") } })
        return writer
    }

    @Test
    fun gpt4UpsellShowsTheTrialOfferAndAnUnpaidPurchaseFails() {
        val host = launch(FairyChatActivity::class.java)
        val dialogFragment = DialogGpt4ChatFragment().also { it.show(host.supportFragmentManager, "gpt4") }
        // The stand-in's selected plan has a free trial: the long trial text.
        assertTrue(waitUntil { dialogFragment.dialog?.findViewById<TextView>(R.id.info1TwoTv)?.text == string(R.string.support_info_1_2) })
        dialogFragment.dialog!!.findViewById<View>(R.id.emailRoot).performClick()
        // The toast follows asynchronously, so it is polled rather than read at once.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == string(R.string.gpt4_purchase_failed) })

        // Clears the dialog's toast so the next wait cannot pass on it instead of the sheet's.
        ShadowToast.reset()
        val sheet = Gpt4BottomSheet().also { it.show(host.supportFragmentManager, "sheet") }
        // The layout's own label is the trial one too: wait for the sheet's offer to load.
        assertTrue(waitUntil { sheet.view != null && ViewModelProvider(sheet)[DialogGptViewModel::class.java].stateFlow.value.subscription != null })
        assertEquals(string(R.string.start_trial), sheet.requireView().findViewById<TextView>(R.id.text_button).text)
        sheet.requireView().findViewById<View>(R.id.button_miss_info).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == string(R.string.gpt4_purchase_failed) })
        // nextStartedActivity pops Robolectric's queue of started intents, so null means neither
        // failed purchase opened a screen.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun paidPurchaseReturnsToTheMenuWithClearTop() {
        setPaid(true)
        val host = launch(FairyChatActivity::class.java)
        val dialogFragment = DialogGpt4ChatFragment().also { it.show(host.supportFragmentManager, "gpt4") }
        assertTrue(waitUntil { dialogFragment.dialog?.findViewById<TextView>(R.id.info1TwoTv)?.text == string(R.string.support_info_1_2) })
        dialogFragment.dialog!!.findViewById<View>(R.id.emailRoot).performClick()
        // Unlike the unpaid case, a screen starts: the menu with FLAG_ACTIVITY_CLEAR_TOP, which by
        // Android's rule brings back an existing MenuActivity in the task and finishes the
        // activities above it.
        val menu = nextStarted(host)
        assertEquals(MenuActivity::class.java.name, menu.component!!.className)
        assertTrue(menu.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(string(R.string.thank_for_buying), ShadowToast.getTextOfLatestToast())

        val sheet = Gpt4BottomSheet().also { it.show(host.supportFragmentManager, "sheet") }
        // The stored subscription flag is now set: the sheet's button reads "Yes".
        assertTrue(waitUntil { sheet.view?.findViewById<TextView>(R.id.text_button)?.text == string(R.string.rateus_yes) })
        sheet.requireView().findViewById<View>(R.id.button_miss_info).performClick()
        val menuAgain = nextStarted(host)
        assertEquals(MenuActivity::class.java.name, menuAgain.component!!.className)
        assertTrue(menuAgain.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // This toast differs from the dialog's thank_for_buying, which tells the two purchase
        // paths apart.
        assertEquals(string(R.string.Subscibed_Success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun writerChatSendsTheTextToTheBackendAndShowsTheReply() {
        val writer = writeFairyTale("a brave little dragon")
        val shown = texts(writer.findViewById(R.id.fairyMessages))
        // contains compares whole strings, so this finds the user's own message and not the reply
        // that quotes it.
        assertTrue(shown.contains("a brave little dragon"))
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(writer.findViewById<View>(R.id.fairyError).isShown)
    }

    @Test
    fun writerHistoryListsOnlyWriterChatsAndATapReopensOne() {
        // Creates one writer chat; its reply begins You said "a shy moon" (3 words, 10
        // characters).
        writeFairyTale("a shy moon")
        // A chat of the ordinary AI chat, which the writer's history leaves out.
        val repository = ((RuntimeEnvironment.getApplication() as ObriNoApplication).generatedComponent() as ApplicationComponent)
            .chatRepositoryProvider.get()
        // The repository calls run inside runBlocking, so the room and its message exist before
        // the history opens.
        runBlocking {
            val room = repository.createRoom("general-room", "general", "Hello")!!
            repository.saveChats(listOf(ChatMessage("m1", "an ordinary question", true, Date(), true)), room)
        }

        setPaid(true)
        val history = launch(FairyChatHistoryActivity::class.java)
        val root = history.findViewById<View>(android.R.id.content)
        // A lambda, so each call reads the tree again as rows arrive; it gives null until the
        // reply shows.
        val reply = { texts(root).firstOrNull { it.startsWith("You said \"a shy moon\"") } }
        // The reply must sit inside a RecyclerView row, not just appear somewhere on screen.
        assertTrue(waitUntil { reply()?.let { rowWith(root, it) } != null })
        // Checked only after the rows have loaded, so the missing ordinary chat is not just a slow
        // load.
        assertFalse(texts(root).contains("an ordinary question"))

        rowWith(root, reply()!!)!!.performClick()
        val reopen = nextStarted(history)
        assertEquals(FairyChatActivity::class.java.name, reopen.component!!.className)
        // Robolectric only records the intent, so the test launches the reopened chat with that
        // intent itself.
        val reopened = launch(FairyChatActivity::class.java, reopen)
        assertTrue(waitUntil { texts(reopened.findViewById(android.R.id.content)).contains("a shy moon") })

        // The menu's own history leaves the writer's chats out.
        val menu = launch(MenuActivity::class.java)
        menu.binding.historyTab.performClick()
        val menuRoot = menu.findViewById<View>(android.R.id.content)
        // Waits for the ordinary chat's row first, so the next check runs against a loaded list.
        assertTrue(waitUntil { rowWith(menuRoot, "an ordinary question") != null })
        assertTrue(texts(menuRoot).none { it.startsWith("You said \"a shy moon\"") })
    }
}
