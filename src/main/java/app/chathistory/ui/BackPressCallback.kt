package app.chathistory.ui

import androidx.activity.OnBackPressedCallback
import com.obrino.screen.chathistory.ui.ChatHistoryActivity

/**
 * Back leaves selection mode first; outside it, Back closes the screen.
 */
class BackPressCallback(private val activity: ChatHistoryActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.selecting) {
            activity.viewModel.setSelectionMode(false)
            activity.adapter.setShowChecklist(false)
        } else {
            activity.finish()
        }
    }
}
