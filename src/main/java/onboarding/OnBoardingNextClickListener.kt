/*
 * Moves the onboarding from one page's motion layout to the next and starts that layout's
 * transition. The page index is the activity's currentPage, which OnBoardingLayoutListener also
 * reads.
 */
package onboarding

import android.view.View
import androidx.lifecycle.viewModelScope
import com.obrino.R
import com.obrino.screen.onboarding.OnBoardingActivity
import kotlinx.coroutines.launch

/**
 * Next: pages 0 and 1 open the following page and play its animation; the last page saves the
 * onboarding flag (the state collector then opens the menu).
 */
class OnBoardingNextClickListener(private val activity: OnBoardingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = activity.binding
        // Any index other than 0 or 1, including 2, takes the else branch, which launches
        // LoadOnboardingTask on the view model's scope.
        when (activity.currentPage) {
            0 -> {
                activity.currentPage = 1
                binding.titleText.text = activity.getString(R.string.on_boarding_title_2)
                // INVISIBLE hides the old page but keeps its space in the layout.
                binding.firstMotionLayout.visibility = View.INVISIBLE
                binding.secondMotionLayout.visibility = View.VISIBLE
                binding.secondMotionLayout.transitionToEnd()
            }
            1 -> {
                activity.currentPage = 2
                binding.titleText.text = activity.getString(R.string.on_boarding_title_3)
                binding.secondMotionLayout.visibility = View.INVISIBLE
                binding.thirdMotionLayout.visibility = View.VISIBLE
                binding.thirdMotionLayout.transitionToEnd()
            }
            else -> activity.viewModel.viewModelScope.launch(block = LoadOnboardingTask(activity.viewModel))
        }
    }
}
