/*
 * Handles a tap on a chat row. In selection mode it toggles that chat's selection through a
 * coroutine on the view model's scope. Otherwise it logs the chat's position and opens
 * ChatActivity with the room and topic ids as extras.
 */
package com.obrino.screen.chathistory.ui

import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.chathistory.ChatHistoryGrouped
import app.chathistory.state.AddSelectedChatCoroutine
import com.obrino.ChatActivity
import kotlinx.coroutines.launch

class ChatClickHandler(
    private val activity: ChatHistoryActivity
): (ChatHistoryGrouped) -> Unit{

    override operator fun invoke(
        chat: ChatHistoryGrouped
    ) {
        val chatRoomId = chat.chatRoomId

        if(activity.selecting){
            // The new selection state is the inverse of the tapped row's current flag.
            val selected = !chat.isSelected
            activity.viewModel.viewModelScope.launch {
                AddSelectedChatCoroutine(
                    viewModel = activity.viewModel,
                    selected = selected,
                    chatId = chatRoomId
                )()
            }
        } else {
            // Position of the tapped chat in the current list; if no id matches, the loop ends
            // with index equal to the list size, e.g. 3 for a three-item list.
            var index = 0
            for(item in activity.viewModel.state.value.chats){
                if(item.chatRoomId == chatRoomId) break
                index ++
            }
            activity.eventTracker.track(
                "ChatHistory_ChatOpen",
                params = mapOf("chat_index" to index.toString())
            )
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("roomId", chatRoomId)
            intent.putExtra("topicId", chat.topicId)
            activity.startActivity(intent)
        }
    }
}
