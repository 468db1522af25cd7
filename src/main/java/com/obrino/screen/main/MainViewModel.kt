/*
 * Keeps the main screen's MainUiState in a private flow fed from stored user data. At creation it
 * takes the data flow of the repository context's dataStore, wraps it in a UserFlow run on the IO
 * dispatcher, and collects it in viewModelScope.
 */
package com.obrino.screen.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.user.firstuse.UserFlow
import app.user.firstuse.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import main.MainUiState

@HiltViewModel
class MainViewModel @Inject constructor(
    userRepository: UserRepository,
) : ViewModel() {

    private val mutableState = MutableStateFlow(MainUiState())

    init {
        val userFlow = with(userRepository) { context.dataStore }
            .data.let { UserFlow(it) }.flowOn(Dispatchers.IO)

        viewModelScope.launch {
            userFlow.collect { user ->
                mutableState.update {
                    // Each emission replaces the whole state with a new MainUiState that holds
                    // only the user, so other fields of the previous value are dropped.
                    MainUiState(user = user)
                }
            }
        }
    }
}
