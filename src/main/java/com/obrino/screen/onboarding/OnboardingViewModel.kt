package com.obrino.screen.onboarding

import androidx.lifecycle.ViewModel
import app.user.firstuse.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import onboarding.OnBoardingState

/**
 * Holds the repository and the state of saving the onboarding flag (LoadOnboardingTask).
 */
class OnboardingViewModel(val userRepository: UserRepository) : ViewModel() {
    val state = MutableStateFlow(OnBoardingState())
}
