/*
 * Holds profile chat state. Messages wait in pendingMessages, and processNextMessage moves the
 * head into currentMessage and launches a ProcessMessageJob for it. sendChatRequest sends
 * currentMessage and saves the reply. The responses list is shared by the request and the save
 * steps, and it is cleared after each success.
 */
package com.obrino.screen.aitask

import analytics.EventTracker
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.internal.measurement.y2_2
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ItemSelection
import repository.ProfileRepository
import repository.ProfileRequest
import repository.SaveProfileResponse
import state.ProcessMessageJob
import state.ProfileUiState

class ProfileViewModel(
    val savedStateHandle: SavedStateHandle,
    val profileRepository: ProfileRepository,
    val eventTracker: EventTracker,
) : ViewModel() {
    private val mutableUiState = y2_2.e(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = mutableUiState.asStateFlow()
    private val pendingMessages = mutableListOf<String>()
    private var currentMessage: String? = null
    private val tempBuffer = mutableListOf<String>()
    private val responses = ArrayList<String>()


    private fun processNextMessage() {
        // When the queue is empty, currentMessage becomes null and no job starts.
        val next = pendingMessages.removeFirstOrNull()
        currentMessage = next
        next?.let {
            viewModelScope.launch(block = ProcessMessageJob(this, it))
        }
    }


    private suspend fun sendChatRequest(): String {
        // With no current message, nothing is sent and an empty string is returned.
        val message = currentMessage ?: return ""
        val response: String = withContext(Dispatchers.Default, ProfileRequest(profileRepository = profileRepository, message = message, responses = responses))

        withContext(
            Dispatchers.IO, SaveProfileResponse(profileRepository = profileRepository, message = message, responses = responses, currentResponse = response)
        )

        // Cleared only after the save, which is given the same list; if the request or the save
        // throws, the list and the success event are left untouched.
        responses.clear()
        eventTracker.track("Chat_Success_Response", emptyMap())
        return response
    }




    private var selectedItem: ItemSelection? = null

}
