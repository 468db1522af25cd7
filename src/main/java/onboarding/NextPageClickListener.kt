/*
 * Advances the intro pager whose index is the activity's currentPage. Each click moves one page on
 * and shows that page's background, title, description and indicator, looked up by index in three
 * parallel resource tables. On the last page the click goes to a NavClickListener instead, so the
 * index stays inside the tables.
 */
package onboarding

import android.view.View
import app.clicks.NavClickListener
import com.obrino.OnboardingActivity
import com.obrino.R

/**
 * Next on the intro: shows the following page; on the last page it leaves as Skip does.
 */
class NextPageClickListener(private val activity: OnboardingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // With three titles the last index is 2, so a click at 2 leaves the page as it is.
        if (activity.currentPage >= TITLES.size - 1) {
            NavClickListener(activity, 4).onClick(view)
            return
        }
        activity.currentPage++
        val page = activity.currentPage
        listOf(activity.bg1Layout, activity.bg2Layout, activity.bg3Layout).forEachIndexed { index, layout ->
            layout.visibility = if (index == page) View.VISIBLE else View.GONE
        }
        activity.titleLabel.setText(TITLES[page])
        activity.descLabel.setText(DESCRIPTIONS[page])
        activity.indicatorImage.setImageResource(INDICATORS[page])
    }

    companion object {
        private val TITLES = intArrayOf(R.string.onboarding_title_1, R.string.onboarding_title_2, R.string.onboarding_title_3)
        private val DESCRIPTIONS = intArrayOf(R.string.onboarding_desc_1, R.string.onboarding_desc_2, R.string.onboarding_desc_3)
        private val INDICATORS = intArrayOf(R.drawable.onboarding_indicator_1, R.drawable.onboarding_indicator_2, R.drawable.onboarding_indicator_3)
    }
}
