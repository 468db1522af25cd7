/*
 * Runs one of eight screen actions from a single onClick, picked by the integer type, with
 * instance cast to the screen class that type expects. Types 0 and 6 send typed text. Type 1 opens
 * chat history through startActivityLogged. Types 2 and 4 track Get_Pro and open the paywall, and
 * type 3 restarts paywall loading. Type 5 and every other value turn on selection mode in a
 * history screen. The caller must pair each type with the matching screen object.
 */
package app.injection

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.paywall.PaywallLoadCoroutine
import app.translation.sendMessageCoroutine
import com.obrino.ChatActivity
import com.obrino.HomeActivity
import com.obrino.MenuActivity
import com.obrino.PaywallActivity
import com.obrino.TranslationActivity
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.screen.translation.fragments.TranslationHistoryFragment
import com.safedk.android.utils.Logger
import kotlinx.coroutines.launch

// Shared click listener for several screens; type selects which screen's action runs
class ClickHandler(
    val instance: Any,
    val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If type and instance don't match, the cast throws ClassCastException when the view is
        // clicked, not when the handler is built. Any value outside 0 to 6, negatives included,
        // falls through to TranslationHistoryFragment.
        when (type) {
            0 -> (instance as ChatActivity).apply {
                // Input that is empty or only whitespace, such as "  ", is ignored. A send happens
                // only when some non-whitespace character is present.
                if (chatInput.text.toString().isBlank().not()) {
                    onSendClicked()
                }
            }

            1 -> (instance as HomeActivity).apply {
                eventTracker.track("Home_History", emptyMap())
                startActivityLogged(this, Intent(this, ChatHistoryActivity::class.java))
            }

            2 -> (instance as MenuActivity).apply {
                eventTracker.track(
                    "Get_Pro",
                    emptyMap()
                )
                // Types 2 and 4 differ only in the host activity and in the last argument:
                // "GetPro" here and "Translation" below.
                subscriptionManager.showPaywall(
                    this,
                    "GetPro",
                    false,
                    "GetPro"
                )
            }

            3 -> (instance as PaywallActivity).apply {
                viewModel.apply {
                    // PaywallLoadCoroutine is passed as the coroutine block itself. It runs in
                    // viewModelScope, so it is cancelled when the view model is cleared.
                    viewModelScope.launch(block = PaywallLoadCoroutine(this, null))
                }
            }

            4 -> (instance as TranslationActivity).apply {
                eventTracker.track(
                    "Get_Pro",
                    emptyMap()
                )
                subscriptionManager.showPaywall(
                    this,
                    "GetPro",
                    false,
                    "Translation"
                )
            }

            5 -> (instance as ChatHistoryActivity).apply {
                viewModel.setSelectionMode(true)
                adapter.setShowChecklist(true)
            }

            6 -> (instance as TranslationFragment).apply {
                if (binding.inputText.text.toString().isBlank().not()) {
                    // Inside launch, this is the CoroutineScope, so this@apply is needed to pass
                    // the fragment. lifecycleScope cancels the send if the fragment's lifecycle is
                    // destroyed.
                    lifecycleScope.launch { sendMessageCoroutine(this@apply) }
                }
            }

            else -> (instance as TranslationHistoryFragment).apply {
                viewModel.setSelectionMode(true)
                chatAdapter.apply {
                    checklistVisible = true
                    // Every row from 0 to itemCount is notified with the payload string. This lets
                    // the adapter do a partial bind that only shows the checklist, if it handles
                    // that payload.
                    notifyItemRangeChanged(
                        0,
                        itemCount,
                        "show_checklist_payload"
                    )
                }
            }
        }
    }

    companion object {
        // Logs the call, then starts the activity; a null intent is ignored
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // The log line is written before the null check, so a null intent is still logged but
            // starts nothing.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
