package d6

import android.content.Intent
import android.view.View
import com.obrino.SettingActivity
import com.obrino.screen.settings.language.SettingLanguageActivity

/**
 * Click handler of the settings screen's controls; type picks the control:
 * 0 the top-bar icon (back to the menu), 1 the subscription banner and 2 the premium card (the
 * paywall), 3 restore purchases, 4 display language, 5 voice-input language. The third and
 * fourth rows (6, 7) stand for handlers the code does not give, so they do nothing.
 */
class ButtonClickListener(
    private val activity: SettingActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> activity.openMenu()
            1, 2 -> activity.viewModel.subscriptionManager.showPaywall(activity, "Settings", false, "Settings")
            3 -> activity.viewModel.restorePurchases()
            4 -> openLanguages("display")
            5 -> openLanguages("voice")
        }
    }

    private fun openLanguages(settingLanguageType: String) {
        val intent = Intent(activity, SettingLanguageActivity::class.java)
            .putExtra("setting_language_type", settingLanguageType)
        SettingActivity.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(activity, intent)
    }
}
