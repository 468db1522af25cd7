package d6

import android.content.Intent
import android.net.Uri
import android.view.View
import com.obrino.SettingActivity
import com.obrino.screen.settings.language.SettingLanguageActivity

/**
 * Click handler of the settings screen's controls; type picks the control:
 * 0 the top-bar icon (back to the menu), 1 the subscription banner and 2 the premium card (the
 * paywall), 3 restore purchases, 4 display language, 5 voice-input language, 6 rate the app,
 * 7 share the app.
 */
class ButtonClickListener(
    private val activity: SettingActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val storePage = Uri.parse("market://details?id=" + activity.packageName)
        when (type) {
            0 -> activity.openMenu()
            1, 2 -> activity.viewModel.subscriptionManager.showPaywall(activity, "Settings", false, "Settings")
            3 -> activity.viewModel.restorePurchases()
            4 -> openLanguages("display")
            5 -> openLanguages("voice")
            6 -> startSafely(Intent(Intent.ACTION_VIEW, storePage))
            else -> startSafely(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storePage.toString()),
                    null
                )
            )
        }
    }

    private fun openLanguages(settingLanguageType: String) {
        val intent = Intent(activity, SettingLanguageActivity::class.java)
            .putExtra("setting_language_type", settingLanguageType)
        SettingActivity.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(activity, intent)
    }

    // Without an app for the intent, the tap does nothing.
    private fun startSafely(intent: Intent) {
        try {
            SettingActivity.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(activity, intent)
        } catch (e: Exception) {
        }
    }
}
