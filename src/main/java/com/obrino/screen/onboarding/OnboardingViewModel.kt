package com.obrino.screen.onboarding

import androidx.lifecycle.ViewModel
import app.user.firstuse.UserRepository

/**
 * Holds only the repository and exposes no state or methods here.
 */
class OnboardingViewModel(private val userRepository: UserRepository) : ViewModel()
