/*
 * Exposes the menu's MenuState as a read-only StateFlow and keeps its user field in step with
 * stored user data. The data flow of the repository context's dataStore is wrapped in a UserFlow
 * on the IO dispatcher and collected in viewModelScope until the view model is cleared.
 */
package com.obrino.screen.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lorvario.MenuState
import app.user.firstuse.UserFlow
import app.user.firstuse.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MenuViewModel @Inject constructor(
    userRepository: UserRepository,

) : ViewModel() {

    private val mutableState = MutableStateFlow(MenuState())
    /**
     * The getter returns the mutable flow typed as StateFlow, so callers can't set its value
     * without a cast.
     */
    val state : StateFlow<MenuState>
    get() = mutableState

    init {
        val userFlow = with(userRepository) { context.dataStore }
            .data.let { UserFlow(it) }.flowOn(Dispatchers.IO)

        viewModelScope.launch {
            userFlow.collect { user ->
                mutableState.update {
                    // copy keeps every other MenuState field and changes only user.
                    it.copy(user = user)
                }
            }
        }
    }
}
