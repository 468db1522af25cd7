package m8

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.obrino.R
import com.obrino.screen.writer.chat.FairyChatActivity
import com.obrino.screen.writer.chat.FairyChatViewModel
import com.obrino.screen.writer.chat.FirstChatFairyFragment
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * Keeps the free fairy tales left and the stored subscription flag in the chat state.
 */
suspend fun FairyChatViewModel.observeRemaining() {
    remainingCountFlow.combine(subscriptionManager.isPremium) { remaining, isPaid -> remaining to isPaid }
        .collect { (remaining, isPaid) -> _uiState.update { it.copy(remaining = remaining, isPaid = isPaid) } }
}

/**
 * Shows the back button that fits (in a chat or not) and the limit banner on the host.
 */
suspend fun FairyChatViewModel.collectUiState(activity: FairyChatActivity) {
    uiState.collect { state ->
        val inChat = state.messages.isNotEmpty()
        activity.findViewById<View>(R.id.backButtonTop).isVisible = inChat
        activity.findViewById<View>(R.id.backButtonWithoutChat).isVisible = !inChat
        activity.findViewById<View>(R.id.fairyTimerLayout).isVisible = state.showTimer
    }
}

/**
 * Shows the free fairy tales left on the intro; subscribers see no count.
 */
suspend fun FairyChatViewModel.collectFragmentState(fragment: FirstChatFairyFragment) {
    uiState.collect { state ->
        val remainingText = fragment.view?.findViewById<TextView>(R.id.fairyRemainingText) ?: return@collect
        remainingText.isVisible = !state.isPaid
        remainingText.text = fragment.getString(R.string.fairy_remaining, maxOf(state.remaining, 0))
    }
}
