/*
 * Wraps the view model's review dialog state check as a callable job.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel

class ReviewDialogStateCheck(
    private val viewModel: TranslationViewModel
) {
    suspend operator fun invoke() = viewModel.reviewDialogStateCheck()
}
