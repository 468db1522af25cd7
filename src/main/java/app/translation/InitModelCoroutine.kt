/*
 * Suspending entry point that initializes the translation fragment's view model.
 */
package app.translation

import com.obrino.screen.translation.fragments.TranslationFragment

internal suspend fun initModelCoroutine(fragment: TranslationFragment) {
    fragment.viewModel.initialize()
}
