/*
 * Shares a chat message: the holder is cast according to adapterType, a Chat_Share event is
 * recorded, and a text/plain share chooser with the message text is started through the
 * companion's startActivityLogged. Both branches build the same intent and differ only in holder
 * class and the user flag they report.
 */
package app.injection

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.ChatItem
import com.obrino.R
import com.obrino.screen.translation.fragments.ChatAdapter as TranslationChatAdapter
import com.safedk.android.utils.Logger

/**
 * Opens a share chooser with the message text. adapterType decides which holder class the cast expects, and
 * a mismatch throws ClassCastException.
 */
class ShareChatClickListener(private val holder: RecyclerView.ViewHolder,
                             private val chat: ChatItem, private val adapterType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0: chat screen holder, anything else: translation screen holder
        when (adapterType) {
            0 -> {
                (holder as ChatAdapter.ChatViewHolder).also {
                    // Here the chat-screen holder reports user as "true" and the translation
                    // holder reports "false", the opposite of MultiActionClickListener's share
                    // branches.
                    it.eventTracker.track("Chat_Share", mapOf("user" to true.toString()))
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, chat.message.text)
                    }
                    // The chooser title comes from the share_message string resource, resolved
                    // through the same item view context that then starts the activity.
                    val chooser = Intent.createChooser(shareIntent, it.itemView.context.getString(R.string.share_message))
                    startActivityLogged(it.itemView.context, chooser)
                }
            }
            else -> {
                (holder as TranslationChatAdapter.ChatViewHolder).also {
                    it.eventTracker.track("Chat_Share", mapOf("user" to false.toString()))
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, chat.message.text)
                    }
                    val chooser = Intent.createChooser(shareIntent, it.itemView.context.getString(R.string.share_message))
                    startActivityLogged(it.itemView.context, chooser)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            // Same helper as MultiActionClickListener's companion: a fixed debug log line first,
            // then startActivity unless the intent is null.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
