/*
 * Runs the UpdateTtsFirstUse update on every call, with no flag check and no analytics event.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.user.firstuse.UpdateTtsFirstUse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine of ChatViewModel.updateTTSFirstUse.
suspend fun ttsFirstUseCoroutine(
    viewModel: ChatViewModel
){
    // The caller resumes only after update() returns on the IO dispatcher.
    withContext(Dispatchers.IO) { UpdateTtsFirstUse(viewModel.userRepository).update() }
}
