/*
 * Reacts to debounced search input on the history screen by reloading the shared view model's
 * history filtered by the submitted text, inside the view model's scope.
 */
package app.menu.flows

import androidx.lifecycle.viewModelScope
import util.DebouncedTextWatcher
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.launch

class MenuSearchCallback(
    private val fragment: HistoryFragment
) : DebouncedTextWatcher.Listener {

    override fun onTextSubmitted(text: String) {
        // Stops when the fragment is detached, since sharedViewModel is read from it.
        val shouldRun = fragment.activity != null && fragment.isAdded

        if (!shouldRun) return

        // Any exception from reading the view model or launching is dropped.
        runCatching {
            val viewModel: MenuSharedViewModel = fragment.sharedViewModel
            viewModel.viewModelScope.launch {
                viewModel.loadHistory(text)
            }
        }
    }

}
