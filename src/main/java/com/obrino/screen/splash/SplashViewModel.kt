/*
 * Drives the splash screen through a single SplashState flow. loadSplash fetches the version in
 * viewModelScope and stores it, and markCompleted flags completion. isOnboardingDone is a suspend
 * check through SkipOnboardingAction, and showing the force-update prompt is logged to the event
 * tracker.
 */
package com.obrino.screen.splash

import androidx.lifecycle.ViewModel
import analytics.EventTracker
import androidx.lifecycle.viewModelScope
import app.repository.AppRepository
import app.repository.FetchVersionFromRepository
import app.user.firstuse.SkipOnboardingAction
import kotlinx.coroutines.launch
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
     * Replaces the whole state with a fresh SplashState, so a version loaded earlier is not kept.
     */
    fun markCompleted() = splashState.update { SplashState(isCompleted = true) }

    /** Loads the version info through the repository; the screen decides on an update. */
    fun loadSplash() {
        viewModelScope.launch {
            // Only the first component of the fetched pair is used.
            val (version, _) = FetchVersionFromRepository(appRepository)()
            splashState.update { it.copy(version = version) }
        }
    }

    /** True once onboarding was finished or skipped. */
    suspend fun isOnboardingDone(): Boolean = SkipOnboardingAction(userRepository)()

    fun showForceUpdateCheck(isUpdateRequired: Boolean) = eventTracker.logForceUpdateOpen(isUpdateRequired)
}
