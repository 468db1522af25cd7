/*
 * Switches the menu to the AI friend tab. It sets the title and runs applyTintColors, then
 * highlights this tab's icon and label, hides its badge, starts MenuAiFriendsCoroutine, logs two
 * events and shows the lorvaRio fragment.
 */
package app.injection

import android.content.res.ColorStateList
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.obrino.MenuActivity
import com.obrino.R
import kotlinx.coroutines.launch

class MenuLorvaRioTabClickListener(private val menuActivity: MenuActivity, private val tintColor: Int, private val textColor: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        menuActivity.binding.titleText.setText(R.string.title_ai_friend)
        menuActivity.applyTintColors()
        ImageViewCompat.setImageTintList(menuActivity.binding.lorvaRioIcon, ColorStateList.valueOf(tintColor))
        menuActivity.binding.lorvaRioIcon.alpha = 1f
        menuActivity.binding.lorvaRioText.setTextColor(textColor)
        menuActivity.binding.lorvaRioBadge.visibility = View.GONE

        // The coroutine is launched in the activity's lifecycle scope, so the click returns and
        // the fragment is shown without waiting for it to finish.
        menuActivity.lifecycleScope.launch {
            MenuAiFriendsCoroutine(menuActivity).run()
        }

        menuActivity.eventTracker.track("AI_Friend_TabClick", emptyMap())
        menuActivity.eventTracker.track("AI_Friends_Open", emptyMap())
        menuActivity.showFragment(menuActivity.lorvaRioFragment)
    }
}
