/*
 * Keeps the translation screen in step with the view model's UI state. collect stays suspended
 * while the flow emits, toggling layouts for each state and starting an in-app review when one is
 * pending.
 */
package app.injection

import android.view.View
import com.obrino.TranslationActivity
import kotlinx.coroutines.flow.update
import org.fentavik.SmartManager

class TranslationInitCoroutine(private val activity: TranslationActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.viewModel.mutableUiState.collect { state ->
            if (SmartManager.g) {
                // When SmartManager.g is true, subscribed users see the content and unsubscribed
                // users see the button; otherwise both are hidden.
                activity.binding.buttonLayout.visibility =
                    if (state.isSubscribed) View.GONE else View.VISIBLE
                activity.binding.contentLayout.visibility =
                    if (state.isSubscribed) View.VISIBLE else View.GONE
            } else {
                activity.binding.buttonLayout.visibility = View.GONE
                activity.binding.contentLayout.visibility = View.GONE
            }
            // The flag is cleared before the request, so later states skip this branch. The
            // completed task, whether successful or not, goes to onReviewFlowRequested.
            if (!state.isLoading && state.shouldRequestReview) {
                // Clear the flag so the review flow is requested only once
                activity.viewModel.mutableUiState.update { it.copy(shouldRequestReview = false) }

                activity.reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                    activity.onReviewFlowRequested(task)
                }
            }
        }
    }
}
