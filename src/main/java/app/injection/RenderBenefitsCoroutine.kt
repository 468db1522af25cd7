package app.injection

import com.obrino.PaywallActivity

suspend fun renderBenefitsCoroutine(application: PaywallActivity) {
        // Enabling runs first. The scroll starts only after setEnabled(true) returns.
        application.viewModel.setEnabled(true)
        application.autoScrollBenefits()
}
