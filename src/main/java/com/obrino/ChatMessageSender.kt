/*
 * Speaks a chat message by launching speakMessage with its list index on the activity's lifecycle
 * scope, which is cancelled when the activity is destroyed.
 */
package com.obrino

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.Function2

internal class ChatMessageSender(private val activity: ChatActivity) : Function2<String, Int, Unit> {
    override fun invoke(message: String, index: Int) {
        activity.lifecycleScope.launch {
            activity.speakMessage(index, message)
        }
    }
}
