package com.obrino.screen.writer.chat

/**
 * A page of FairyChatActivity that handles the top back button, shown while a chat is open.
 */
interface FairyChatFragment {
    fun requestExit()
}
