/*
 * Logs the first grammar check once. It reads a first-use flag, tracks an event with no
 * properties, then updates the flag.
 */
package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import app.user.firstuse.GrammarFirstUseQuery
import app.user.firstuse.UpdateGrammarFirstUse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine of ChatViewModel.logGrammarFirstUse: logs the first grammar check once.
suspend fun grammarFirstUseCoroutine(
    viewModel: ChatViewModel
){
    // The query is called through execute() rather than invoke, and it runs on the IO dispatcher.
    if (withContext(Dispatchers.IO) { GrammarFirstUseQuery(viewModel.userRepository).execute() }) {
        viewModel.eventTracker.track("GrammarCheck_FirstUse", emptyMap())
        // Updating the flag after tracking keeps later calls from logging again.
        withContext(Dispatchers.IO) { UpdateGrammarFirstUse(viewModel.userRepository).update() }
    }
}
