package com.obrino.screen.splash

import androidx.lifecycle.ViewModel
import app.analytics.EventTracker
import app.repository.AppRepository
import app.splash.state.SplashState
import app.user.firstuse.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SplashViewModel(
    private val appRepository: AppRepository,
    private val userRepository: UserRepository,
    private val eventTracker: EventTracker
) : ViewModel() {

    private val splashState = MutableStateFlow(SplashState())
    val splashFlow = splashState.asStateFlow()

    /**
     * Replaces the whole state with a new SplashState instead of copying it, so every other field
     * resets to its default.
     */
    fun markCompleted() = splashState.update { SplashState(isCompleted = true) }
}
