/*
 * Runs the UpdateSttFirstUse update on every call, with no flag check and no analytics event.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.user.firstuse.UpdateSttFirstUse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine of ChatViewModel.updateSTTFirstUse.
suspend fun sttFirstUseCoroutine(
    viewModel: ChatViewModel
){
    // The caller resumes only after update() returns on the IO dispatcher.
    withContext(Dispatchers.IO) { UpdateSttFirstUse(viewModel.userRepository).update() }
}
