package app.chathistory.state

import androidx.lifecycle.viewModelScope
import com.obrino.screen.chathistory.ChatHistoryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteChatsCoroutine(
    private val viewModel: ChatHistoryViewModel,
) {
    suspend operator fun invoke() {
        viewModel.uiState.update {
            it.copy(
                isLoading = true,
                deletedChatsCount = 0
            )
        }
        // Same object as viewModel.selectedChatIds, not a copy. The count is taken before clear()
        // empties it.
        val currentSelectedChats = viewModel.selectedChatIds
        val selectedChatsCount = currentSelectedChats.size

        withContext(Dispatchers.IO) {
            viewModel.repository.deleteChats(currentSelectedChats)
        }
        // Cleared only after the store delete has returned.
        viewModel.selectedChatIds.clear()
        // The reload is not awaited, so deletedChatsCount may be set before the history reloads.
        // isLoading is not reset here.
        viewModel.viewModelScope.launch {
            LoadHistoryCoroutine(viewModel, "")()
        }

        // Используем retry механизм для финального обновления состояния удаления
        viewModel.uiState.update {
            it.copy(
                deletedChatsCount = selectedChatsCount
            )
        }
    }
}
