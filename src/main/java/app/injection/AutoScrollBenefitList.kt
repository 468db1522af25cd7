/*
 * Suspending wrapper that only calls autoScrollBenefits on the given paywall activity.
 */
package app.injection

import com.obrino.PaywallActivity

suspend fun autoScrollBenefitList(activity: PaywallActivity) {
        activity.autoScrollBenefits()
}
