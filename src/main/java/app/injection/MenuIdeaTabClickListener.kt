/*
 * Switches the menu to the idea tab. It sets the title to title_my_chats and runs applyTintColors,
 * then gives the idea icon the passed tint at full opacity and the label the passed text color
 * before showing the idea fragment; no event is tracked.
 */
package app.injection

import android.content.res.ColorStateList
import android.view.View
import androidx.core.widget.ImageViewCompat
import com.obrino.MenuActivity
import com.obrino.R

class MenuIdeaTabClickListener(private val menuActivity: MenuActivity, private val tintColor: Int, private val textColor: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        menuActivity.binding.titleText.setText(R.string.title_my_chats)
        menuActivity.applyTintColors()
        ImageViewCompat.setImageTintList(menuActivity.binding.ideaIcon, ColorStateList.valueOf(tintColor))
        menuActivity.binding.ideaIcon.alpha = 1f
        menuActivity.binding.ideaText.setTextColor(textColor)
        menuActivity.showFragment(menuActivity.ideaFragment)
    }
}
