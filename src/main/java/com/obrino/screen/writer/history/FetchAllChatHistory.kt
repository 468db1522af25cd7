package com.obrino.screen.writer.history

import androidx.lifecycle.viewModelScope
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.launch

/**
 * Loads every stored chat into the shared history state, in the view model's scope.
 */
fun MenuSharedViewModel.fetchAllChatHistory() {
    viewModelScope.launch { loadHistory("") }
}
