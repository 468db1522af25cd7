package app.injection

import com.obrino.PaywallActivity

suspend fun renderBenefitsCoroutine(activity: PaywallActivity) {
        // Enabling runs first. The scroll starts only after setEnabled(true) returns.
        activity.viewModel.setEnabled(true)
        activity.autoScrollBenefits()
}
