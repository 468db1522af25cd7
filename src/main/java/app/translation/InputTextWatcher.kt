/*
 * Mirrors each edit of the input field into the view model's UI state and restarts a debounce job
 * with the latest text. Only afterTextChanged acts; the other two callbacks are empty.
 */
package app.translation

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.viewModelScope
import app.translation.jobs.InputChatDebounce
import com.obrino.screen.translation.fragments.TranslationFragment
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InputTextWatcher(private val fragment: TranslationFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val viewModel = fragment.viewModel
        val inputText = s.toString()
        viewModel.mutableUiState.update { it.copy(inputText = inputText) }
        // Restart the debounce job for the latest input
        viewModel.reserveJob?.cancel()
        // The new job runs in the view model's scope. Cancelling the previous one means only the
        // last edit in a burst reaches InputChatDebounce.
        viewModel.reserveJob = viewModel.viewModelScope.launch {
            InputChatDebounce(viewModel, inputText).run { invoke() }
        }
    }
}
