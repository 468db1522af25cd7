/*
 * Finds the newest message with isUser set in the view model's current UI state and hands it to
 * FooterSendCoroutine on the fragment's lifecycle scope.
 */
package com.obrino.screen.translation.fragments

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Resends the last chat message written by the user.
 */
internal class LastUserChatResender(
    private val fragment: TranslationFragment,
) : (() -> Unit) {
    override operator fun invoke() {
        val chats = fragment.viewModel.mutableUiState.value.messages
        val lastUserChat = chats.lastOrNull { it.isUser }
        // With no user message, for example an empty list, nothing is launched.
        if (lastUserChat != null) {
            fragment.lifecycleScope.launch {
                FooterSendCoroutine(fragment, lastUserChat).run()
            }
        }
    }
}
