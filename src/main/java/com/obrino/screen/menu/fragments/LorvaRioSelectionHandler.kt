/*
 * Reacts to a LorvaRio chosen on LorvaRioFragment. It stores the choice as aiProfile, shows a
 * paywall for paid-locked items and stops there. Otherwise it tracks a per-id event and then
 * either shows the "ai_friends" ad or opens the chat directly, depending on the repository's ads
 * flag.
 */
package com.obrino.screen.menu.fragments

import app.lorvario.LorvaRio
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Handles AI friend selection and paywall logic.
 */
class LorvaRioSelectionHandler(
    private val fragment: LorvaRioFragment
) : (LorvaRio) -> Unit {
    override fun invoke(lorvaRio: LorvaRio) {
        // Stored before the lock check, so a locked choice still replaces the current profile.
        fragment.aiProfile = lorvaRio
        if (lorvaRio.isPaidLocked) {
            // A detached fragment has no activity, so no paywall appears.
            fragment.activity?.let { fragment.subscriptionManager.showPaywall(it, "Paid_AI_Friend", false, "") }
            return
        }
        trackLorvaRioEvent(lorvaRio)
        fragment.lifecycleScope.launch {
            val enabled = fragment.appRepository.isAdsEnableAfterFirstMessage()
            if (enabled) {
                // If adController is null, neither an ad nor the chat opens.
                fragment.adController?.showAd("ai_friends")
            } else {
                fragment.openChatActivity()
            }
        }
    }

    private fun trackLorvaRioEvent(item: LorvaRio) {
        // Ids other than these three track no event.
        when (item.id) {
            "ai_friend_adam" -> fragment.eventTracker.track("AI_Friend_Adam", emptyMap())
            "ai_friend_kira" -> fragment.eventTracker.track("AI_Friend_Kira", emptyMap())
            "ai_friend_linda" -> fragment.eventTracker.track("AI_Friend_Linda", emptyMap())
        }
    }
}
