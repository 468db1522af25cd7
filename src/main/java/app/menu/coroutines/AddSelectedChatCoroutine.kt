/*
 * Marks each chat whose room id matches as selected or not in the UI state, then adds or removes
 * that id in the view model's selected items, which deleteChats later deletes.
 */
package app.menu.coroutines

import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import kotlinx.coroutines.flow.update

/**
 * Add selected chat
 */
suspend fun addSelectedChat(
    viewModel: MenuSharedViewModel,
    isChecked: Boolean,
    chatRoomId: String
) {
    viewModel.uiState.update { currentState ->
        val updatedChats = currentState.chats.toMutableList()

        // Every match is updated, not only the first.
        updatedChats.forEachIndexed { index, chat ->
            if (chat.chatRoomId == chatRoomId) {
                updatedChats[index] = chat.copy(isSelected = isChecked)
            }
        }

        return@update currentState.copy(chats = updatedChats)
    }

    when {
        isChecked -> viewModel.selectedItems.add(chatRoomId)
        else -> viewModel.selectedItems.remove(chatRoomId)
    }
}
