/*
 * Tells the view model's user repository to update the STT first-use state, and nothing more.
 */
package app.translation.jobs

import com.obrino.screen.translation.TranslationViewModel

class UpdateSttFirstUse(
    private val viewModel: TranslationViewModel
) {
    suspend operator fun invoke() {
        with(viewModel) {
            userRepository.updateSttFirstUse()
        }
    }
}
