package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.flow.update
import java.util.Calendar

private suspend fun ChatViewModel.resetLimitCoroutine() {
        chatRepository.reset(0)
        // The count is zeroed first, then the reset time is stored in epoch milliseconds.
        chatRepository.resetAt(Calendar.getInstance().timeInMillis)
        isLimitReached = false
        // Mirrors isLimitReached, so this is always false after a reset.
        _state.update { it.copy(rewardedAdsNeedLoad = isLimitReached) }
    }
