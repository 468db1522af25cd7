/*
 * Logs a one-time analytics event for the first AI friends chat message. It uses a first-use flag
 * read and reset through the view model's user repository.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.user.firstuse.AiFriendsChatFirstUseQuery
import app.user.firstuse.ResetAiFriendsChatFirstUse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine of ChatViewModel.logFriendFirstMessage: logs the first chat message once.
suspend fun firstMessageCoroutine(
    viewModel: ChatViewModel
){
    // The flag query runs on the IO dispatcher, and execution returns to the caller's context
    // before tracking.
    if (withContext(Dispatchers.IO) { AiFriendsChatFirstUseQuery(viewModel.userRepository)() }) {
        viewModel.eventTracker.track(
            "Chat_First_Message",
            mapOf("feature" to "ai_friends")
        )
        // The flag is reset only after track returns, so later calls skip the event.
        withContext(Dispatchers.IO) { ResetAiFriendsChatFirstUse(viewModel.userRepository)() }
    }
}
