package d6

import com.obrino.SettingActivity

/**
 * Runs when the restore result dialog is closed: after a successful restore the settings screen
 * gives way to the menu; after a failed one it stays.
 */
class RestorePurchaseCallback(
    private val isSuccess: Boolean,
    private val activity: SettingActivity
) : () -> Unit {
    override fun invoke() {
        if (isSuccess) {
            activity.openMenu()
        }
    }
}
