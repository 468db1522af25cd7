/*
 * Resets the deleted count and sets the loading flag, then deletes the selected chats on the IO
 * dispatcher. It then clears the selection, starts a history reload and publishes the deleted
 * count.
 */
package app.menu.coroutines

import androidx.lifecycle.viewModelScope
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delete history
 */
suspend fun deleteChats(viewModel: MenuSharedViewModel) {
    viewModel.uiState.update { currentState ->
        currentState.copy(
            isLoading = true,
            deletedChatsCount = 0
        )
    }

    val itemsToDelete = viewModel.selectedItems
    // The count is read before the selection is cleared, so it matches the ids sent to the
    // repository.
    val countDeleted = itemsToDelete.size

    withContext(Dispatchers.IO) {
        viewModel.chatHistoryRepository.deleteChats(itemsToDelete)
    }

    viewModel.selectedItems.clear()

    viewModel.viewModelScope.launch {
        viewModel.loadHistory("")
    }

    viewModel.uiState.update { currentState ->
        currentState.copy(deletedChatsCount = countDeleted)
    }
}
