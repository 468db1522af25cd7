package chat.coroutines

import com.obrino.screen.chat.ChatViewModel
import kotlinx.coroutines.flow.update
import java.util.Calendar

/**
 * Adds a message counter and handles related logic based on the repository and configuration manager.
 * It checks whether the message counter needs to be updated based on the time difference between the last add time and the current time.
 * If the last add time is on the same day, it increments the message counter by 1 and checks if rewarded ads need to be loaded.
 * Otherwise, it sets the message counter to 1.
 * Finally, it updates the UI state flow with the value of [rewardedAdsNeedLoad] and stores the current time as the last add time in the chatRepository.
 *
 * This function is a suspending function, meaning it should be called from a coroutine.
 */
suspend fun ChatViewModel.addMessageCounter(){
    var rewardedAdsNeedLoad = false
    val lastAddTime = chatRepository.getLastAddTime()
    // A stored time of zero or less means nothing was counted before, so the count restarts at 1.
    if (lastAddTime > 0L && isSameDay(lastAddTime)) {
        val count = chatRepository.getCount() + 1
        chatRepository.setCount(count)
        // Example: with a limit of 5, the fifth message of a day sets the flag, and later ones
        // that day keep it set.
        rewardedAdsNeedLoad = count >= configManager.getMsgPerReward()
    } else {
        chatRepository.setCount(1)
    }
    this@addMessageCounter.rewardedAdsNeedLoad = rewardedAdsNeedLoad
    mutableState.update { it.copy(rewardedAdsNeedLoad = this@addMessageCounter.rewardedAdsNeedLoad) }
    // This is saved after counting, so the next call compares against this message's time.
    val currentTimeMillis = Calendar.getInstance().timeInMillis
    chatRepository.setLastAddTime(currentTimeMillis)
}
