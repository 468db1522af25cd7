/*
 * Saves messages for the current session through chatRepository unless isNewChat is set, otherwise
 * through aiFriendsRepository keyed by roomId; with no session nothing is saved.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.chat.repository.saveChats
import lorvario.repository.SaveChatsCoroutine
import model.ChatMessage

suspend fun ChatViewModel.saveChatsCoroutine(messages: List<ChatMessage>) {
        if (!isNewChat) {
            session?.let {
                chatRepository.saveChats(messages, it)
            }
        } else {
            session?.let {
                SaveChatsCoroutine(aiFriendsRepository, messages, it.roomId)()
            }
        }
    }
