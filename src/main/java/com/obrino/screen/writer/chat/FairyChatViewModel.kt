package com.obrino.screen.writer.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import e6.SubscriptionManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import l8.ChatUiState
import o8.AgeMenuItem
import p8.defaultAgeMenuItems

@HiltViewModel
class FairyChatViewModel @Inject constructor(
    private val subscriptionManager: SubscriptionManager,
    @ApplicationContext val context: Context?
) : ViewModel() {

    /**
     * Starts at 1 and is exposed read-only through remainingCountFlow.
     */
    private val remainingCount = MutableStateFlow(1)

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    val remainingCountFlow: StateFlow<Int> = remainingCount.asStateFlow()

    /**
     * One list shared by every fragment that obtains this ViewModel through activityViewModels.
     */
    var ageMenuItems: List<AgeMenuItem> = defaultAgeMenuItems

    fun decreaseRemainingCount() {
        // Read then write, with no lower bound. From 1, two calls give -1.
        remainingCount.value = remainingCount.value - 1
    }
}
