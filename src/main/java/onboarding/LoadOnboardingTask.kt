package onboarding

import app.user.firstuse.SaveSkipOnboardingAction
import com.obrino.screen.onboarding.OnboardingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Saves the onboarding flag, so later starts skip the onboarding, and reports it in the state.
 */
class LoadOnboardingTask(private val viewModel: OnboardingViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.state.update { it.copy(isLoading = true) }
        withContext(Dispatchers.IO) { SaveSkipOnboardingAction(viewModel.userRepository)() }
        viewModel.state.update { OnBoardingState(isSaved = true) }
    }
}
