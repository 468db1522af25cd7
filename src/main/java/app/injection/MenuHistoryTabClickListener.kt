/*
 * Switches the menu to the history tab. After the activity's applyTintColors runs, it tints this
 * tab's icon, makes the icon fully opaque, recolors the label, logs History_Open and shows the
 * history fragment.
 */
package app.injection

import android.content.res.ColorStateList
import android.view.View
import androidx.core.widget.ImageViewCompat
import com.obrino.MenuActivity
import com.obrino.R

class MenuHistoryTabClickListener(private val menuActivity: MenuActivity, private val tintColor: Int, private val textColor: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        menuActivity.binding.titleText.setText(R.string.title_my_chats)
        menuActivity.applyTintColors()
        ImageViewCompat.setImageTintList(menuActivity.binding.historyIcon, ColorStateList.valueOf(tintColor))
        menuActivity.binding.historyIcon.alpha = 1f
        menuActivity.binding.historyText.setTextColor(textColor)
        // This replaces the title set above, so the screen ends up showing title_history.
        menuActivity.binding.titleText.setText(R.string.title_history)
        menuActivity.eventTracker.track("History_Open", emptyMap())
        menuActivity.showFragment(menuActivity.historyFragment)
    }
}
