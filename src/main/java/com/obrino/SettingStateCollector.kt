/*
 * Applies each SettingsState emitted by the settings view model to SettingActivity's binding:
 * premium status picks which sections show, and the subscription banner shows only once loading is
 * done and a product exists. Restore messages open the activity's dialog. Non-premium states
 * flagged for exit leave the screen with a toast.
 */
package com.obrino

import android.view.View
import android.widget.Toast
import d8.SettingsState
import kotlinx.coroutines.flow.FlowCollector

class SettingStateCollector(private val activity: SettingActivity) : FlowCollector<SettingsState> {

    override suspend fun emit(value: SettingsState) {
        val state = value
        if(state.isPremium) {
            activity.binding.apply {
                freeHeader.visibility = View.GONE
                premiumSection.visibility = View.VISIBLE
                freeSection.visibility = View.GONE
            }
        }
        else {
            activity.binding.apply {
                freeHeader.visibility = View.VISIBLE
                premiumSection.visibility = View.GONE
                freeSection.visibility = View.VISIBLE
            }
        }
        activity.binding.subscriptionBanner.visibility = if(!state.isLoading && state.product != null) View.VISIBLE else View.GONE
        // Success is tested first, so if both messages are set only the success dialog is shown;
        // resetState follows either dialog.
        if(state.successMessage.isNotEmpty()) {
            SettingActivity.showRestoreDialog(
                activity,
                true,
                state.successMessage)
            activity.viewModel.resetState()
        }
        else if(state.errorMessage.isNotEmpty()) {
            SettingActivity.showRestoreDialog(
                activity,
                false,
                state.errorMessage
            )
            activity.viewModel.resetState()
        }
        // Premium users never take this path even when showErrorAndExit is set; openMenu finishes
        // the activity after the toast is queued.
        if(!state.isPremium && state.showErrorAndExit) {
            Toast.makeText(
                activity,
                R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT
            ).show()
            activity.openMenu()
        }
    }
}
