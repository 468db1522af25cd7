/*
 * Suspends while collecting the view model's UI state, passing each emitted state to
 * UiStateCollector.
 */
package app.translation

import com.obrino.screen.translation.fragments.TranslationFragment

internal suspend fun observeStateCoroutine(fragment: TranslationFragment) {
    fragment.viewModel.mutableUiState.collect(UiStateCollector(fragment))
}
