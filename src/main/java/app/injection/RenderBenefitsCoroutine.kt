package app.injection

import com.obrino.PaywallActivity

suspend fun renderBenefitsCoroutine(activity: PaywallActivity) {
        // Enabling runs first. The scroll starts only after setAutoScroll(true) returns.
        activity.viewModel.setAutoScroll(true)
        activity.autoScrollBenefits()
}
