package app.injection

import com.obrino.PaywallActivity

suspend fun renderBenefitsCoroutine(application: PaywallActivity) {
        // Enabling runs first. The scroll starts only after setAutoScroll(true) returns.
        application.viewModel.setAutoScroll(true)
        application.autoScrollBenefits()
}
