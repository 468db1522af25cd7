/*
 * Finds the friend by id among LorvaRio's default friends, raises that friend's stored session
 * number by one, and tracks an open event carrying the new number.
 */
package chat.coroutines

import app.lorvario.LorvaRio
import lorvario.repository.GetModelSessionNoCoroutine
import lorvario.repository.SetModelSessionNoCoroutine
import com.obrino.screen.chat.ChatViewModel

suspend fun ChatViewModel.lorvaRioOpenCoroutine(friendId: String) {
        val friend = LorvaRio.Defaults.defaultFriends().firstOrNull { it.id == friendId } ?: return
        val repo = aiFriendsRepository
        // With no stored number this starts from 0, so the first open records session 1.
        val number = GetModelSessionNoCoroutine(repo, friend.id)() ?: 0
        val next = number + 1
        SetModelSessionNoCoroutine(repo, friend.id, next)()
        eventTracker.track("AI_Friend_Open", mapOf("model" to friend.id, "sessionNo" to next.toString()))
    }
