/*
 * Timer task that moves onto the fragment's lifecycle scope, clears the timer-running flag so a
 * later refresh can be scheduled, and refetches the chat config.
 */
package app.translation

import androidx.lifecycle.lifecycleScope
import com.obrino.screen.translation.fragments.TranslationFragment
import kotlinx.coroutines.launch
import java.util.TimerTask

class RefreshTimerTask(private val fragment: TranslationFragment) : TimerTask() {

    override fun run() {
        fragment.lifecycleScope.launch {
            fragment.timerRunning = false
            fragment.viewModel.fetchChatConfig()
        }
    }
}
