/*
 * Runs when its Timer fires and moves the work onto the activity's lifecycle scope, off the
 * timer's own thread.
 */
package app.injection

import androidx.lifecycle.lifecycleScope
import com.obrino.ChatActivity
import kotlinx.coroutines.launch
import java.util.TimerTask

class ChatTimerTask(private val activity: ChatActivity) : TimerTask() {
    override fun run() {
        activity.lifecycleScope.launch {
            activity.isTimerScheduled = false
            activity.chatViewModel().checkTimer()
        }
    }
}
