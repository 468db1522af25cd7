package com.obrino.screen.menu.fragments

import app.lorvario.MenuState
import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.chathistory.ChatHistoryGrouped
import com.obrino.ChatActivity
import com.obrino.screen.writer.chat.FairyChatActivity
import com.safedk.android.utils.Logger
import app.menu.coroutines.addSelectedChat
import kotlinx.coroutines.launch

/**
 * Handles chat history item clicks.
 */
class ChatHistoryClickHandler(
    private val fragment: HistoryFragment
) : (ChatHistoryGrouped) -> Unit {
    override fun invoke(chat: ChatHistoryGrouped) {
        val roomId = chat.chatRoomId
        // While isDeleteMode is set, a click toggles the chat's selected flag instead of opening
        // it.
        if (fragment.isDeleteMode) {
            val nextFlag = !chat.isSelected
            val viewModel = fragment.sharedViewModel
            viewModel.viewModelScope.launch { addSelectedChat(viewModel, nextFlag, roomId) }
            return
        }
        // categories must hold a MenuState; null or another type throws here.
        val isPaid = (fragment.sharedViewModel.categories.value as MenuState).isPaidVersion
        val topicId = chat.topicId
        if (isPaid) {
            // Position of the chat in the list, or the list size when it is absent
            var index = 0
            val iterator = fragment.sharedViewModel.uiItems.value.chats.iterator()
            // The index counts the items before the match. For chats [a, b, c], b gives 1, and an
            // absent room gives 3.
            while (iterator.hasNext() && iterator.next().chatRoomId != roomId) {
                index++
            }
            fragment.eventTracker.track(
                "ChatHistory_ChatOpen",
                mapOf("chat_index" to index.toString())
            )
            // requireActivity throws if the fragment is detached.
            // The writer's history reopens its chats in the writer chat.
            val chatClass = if (fragment.sharedViewModel.uiItems.value.currentCharacterName == "ai_fairy") FairyChatActivity::class.java else ChatActivity::class.java
            val intent = Intent(fragment.requireActivity(), chatClass).apply {
                putExtra("roomId", roomId)
                putExtra("topicId", topicId)
            }
            startActivityWithLog(fragment.requireActivity(), intent)
        } else {
            fragment.activity?.let {
                // The paywall source carries the topic, e.g. topic "t1" gives "History_t1".
                fragment.subscriptionManager.showPaywall(it, "HistoryItemChat", false, "History_$topicId")
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
