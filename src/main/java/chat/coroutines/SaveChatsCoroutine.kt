package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import model.ChatMessage

private suspend fun ChatViewModel.saveChatsCoroutine(messages: List<ChatMessage>) {
        // Existing chats go to chatRepository, new ones to aiFriendsRepository by topic; a null
        // session saves nothing.
        if (!isNewChat) {
            session?.let {
                chatRepository.saveChats(messages, it)
            }
        } else {
            session?.let {
                aiFriendsRepository.saveChats(messages, it.topic)
            }
        }
    }
