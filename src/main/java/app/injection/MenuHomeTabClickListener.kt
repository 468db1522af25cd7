/*
 * Click listener for the menu's Home tab. It resets the title to the app name, restyles Home's
 * icon and label, and switches the menu to its home fragment.
 */
package app.injection

import android.content.res.ColorStateList
import android.view.View
import androidx.core.widget.ImageViewCompat
import com.obrino.MenuActivity
import com.obrino.R

/**
 * The Home tab: dims the other tabs, highlights Home and shows the home fragment.
 */
class MenuHomeTabClickListener(private val menuActivity: MenuActivity, private val tintColor: Int, private val textColor: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        menuActivity.binding.titleText.setText(R.string.app_name)
        // Runs before Home's own tint, alpha and text color, so those override anything this call
        // sets.
        menuActivity.applyTintColors()
        ImageViewCompat.setImageTintList(menuActivity.binding.homeIcon, ColorStateList.valueOf(tintColor))
        menuActivity.binding.homeIcon.alpha = 1f
        menuActivity.binding.homeText.setTextColor(textColor)
        menuActivity.showFragment(menuActivity.homeFragment)
    }
}
