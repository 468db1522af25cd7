package onboarding

/** isLoading while the onboarding flag is being saved; isSaved once it is stored. */
data class OnBoardingState(val isLoading: Boolean = false, val isSaved: Boolean = false)
