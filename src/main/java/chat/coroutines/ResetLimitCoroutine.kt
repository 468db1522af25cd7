package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.flow.update
import java.util.Calendar

suspend fun ChatViewModel.resetLimitCoroutine() {
        chatRepository.setCount(0)
        // The count is zeroed first, then the reset time is stored in epoch milliseconds.
        chatRepository.setLastAddTime(Calendar.getInstance().timeInMillis)
        rewardedAdsNeedLoad = false
        // Mirrors rewardedAdsNeedLoad, so this is always false after a reset.
        mutableState.update { it.copy(rewardedAdsNeedLoad = rewardedAdsNeedLoad) }
    }
