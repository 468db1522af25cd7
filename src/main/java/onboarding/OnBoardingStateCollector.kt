package onboarding

import android.content.Intent
import com.obrino.MenuActivity
import com.obrino.screen.onboarding.OnBoardingActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the loading view while the flag is saved, then opens the menu as after a first onboarding.
 */
class OnBoardingStateCollector(private val activity: OnBoardingActivity) : FlowCollector<OnBoardingState> {
    override suspend fun emit(value: OnBoardingState) {
        if (value.isLoading) activity.showLoadingState() else activity.hideLoadingState()
        if (value.isSaved) {
            activity.startActivity(Intent(activity, MenuActivity::class.java).putExtra("isFirstOnboarding", true))
            activity.finish()
        }
    }
}
