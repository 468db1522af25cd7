/*
 * Stops a pending chat reply by cancelling the view model's response job, if one exists, and then
 * always setting isTyping to false in its state.
 */
package com.obrino

import kotlin.Function0
import kotlinx.coroutines.flow.update

internal class ChatResetAction(private val activity: ChatActivity) : Function0<Unit> {
    override fun invoke() {
        activity.apply {
            viewModel.responseJob?.let {
                it.cancel(null)
            }

            viewModel.mutableState.update { cs ->
                cs.copy(
                    isTyping = false
                )
            }
        }
    }
}
