/*
 * Handles share and open taps from several list adapters, choosing both the holder cast and the
 * data cast by adapterType. Branches 0 and 2 record a Chat_Share event and open a text/plain share
 * chooser with the message text. Branch 3 runs a history entry's click action, and branch 1 opens
 * the chip's topic. The companion's startActivityLogged writes a fixed debug log line and then
 * starts the chooser.
 */
package app.injection

import android.content.Context
import android.content.Intent
import android.view.View
import app.translation.HistoryAdapter
import app.menu.flows.TopicChipAdapter
import app.menu.model.ItemModel
import app.model.ChatItem
import app.translation.jobs.HistoryEntry
import com.obrino.R
import com.obrino.screen.translation.fragments.ChatAdapter as TranslationChatAdapter
import com.safedk.android.utils.Logger

/**
 * adapterType picks both casts. A mismatch throws ClassCastException.
 */
class MultiActionClickListener(val adapterType: Int,
                               private val holder: Any,
                               private val genericObject: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // There is no else branch, so a value outside 0 to 3 makes the click do nothing.
        when(adapterType){
            0 -> {
                (holder as ChatAdapter.ChatViewHolder).also {
                    it.eventTracker.track("Chat_Share", mapOf("user" to false.toString()))
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, (genericObject as ChatItem).message.text)
                        // Built inside apply, so this refers to the ACTION_SEND intent just
                        // configured; branch 2 builds the same chooser outside apply.
                        val chooser = Intent.createChooser(this, it.itemView.context.getString(R.string.share_message))
                        startActivityLogged(it.itemView.context, chooser)
                    }
                }
            }
            2 -> {
                (holder as TranslationChatAdapter.ChatViewHolder).also {
                    val chat = genericObject as ChatItem
                    // Reports user as "true" for the translation holder, where branch 0 reports
                    // "false".
                    it.eventTracker.track("Chat_Share", mapOf("user" to true.toString()))
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, chat.message.text)
                    }
                    val chooser = Intent.createChooser(shareIntent, it.itemView.context.getString(R.string.share_message))
                    startActivityLogged(it.itemView.context, chooser)
                }
            }
            3 -> {
                (holder as HistoryAdapter.ItemViewHolder).also {
                    (genericObject as HistoryEntry).also { entry ->
                        it.onClickAction.invoke(entry)
                    }
                }
            }
            // 1 passes only the chip item's topic.
            1 -> {
                (holder as TopicChipAdapter.TopicChipViewHolder).also {
                    (genericObject as ItemModel).also { item ->
                        it.onClick(item.topic)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lets Java code call startActivityLogged on the class itself without going through
         * Companion.
         */
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            // The log line is written before the null check, so a null intent is still logged but
            // starts nothing.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
