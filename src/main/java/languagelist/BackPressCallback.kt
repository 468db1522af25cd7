package languagelist

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import com.obrino.screen.translation.languageselection.LanguageSelectionActivity

/**
 * Back leaves the language picker without a choice, as Up does.
 */
class BackPressCallback(
    private val activity: LanguageSelectionActivity,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED, Intent())
        activity.finish()
    }
}
