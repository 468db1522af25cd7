/*
 * Logs a one-time analytics event for the first AI friends chat response. It follows the same
 * check, track and reset order as the first-message coroutine, with its own response flag.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.user.firstuse.AiFriendsChatResponseFirstUseQuery
import app.user.firstuse.ResetAiFriendsChatResponseFirstUse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine of ChatViewModel.sendEventResponse: logs the first chat response once.
suspend fun firstResponseCoroutine(
    viewModel: ChatViewModel
){
    // The repository read happens off the caller's dispatcher. The result decides whether anything
    // else runs.
    if (withContext(Dispatchers.IO) { AiFriendsChatResponseFirstUseQuery(viewModel.userRepository)() }) {
        viewModel.eventTracker.track(
            "Chat_First_Response",
            mapOf("feature" to "ai_friends")
        )
        // The reset comes after tracking, so once it completes, later calls see false and send
        // nothing.
        withContext(Dispatchers.IO) { ResetAiFriendsChatResponseFirstUse(viewModel.userRepository)() }
    }
}
