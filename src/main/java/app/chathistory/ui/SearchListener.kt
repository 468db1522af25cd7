package app.chathistory.ui

import androidx.lifecycle.viewModelScope
import app.chathistory.state.LoadHistoryCoroutine
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import kotlinx.coroutines.launch
import util.DebouncedTextWatcher

/**
 * Reloads the history for the search text once typing has paused; blank text lists every chat.
 */
class SearchListener(private val activity: ChatHistoryActivity) : DebouncedTextWatcher.Listener {
    override fun onTextSubmitted(text: String) {
        val viewModel = activity.viewModel
        viewModel.viewModelScope.launch { LoadHistoryCoroutine(viewModel, text)() }
    }
}
