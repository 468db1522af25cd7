package app.translation

import com.obrino.screen.translation.fragments.TranslationHistoryFragment

/**
 * Collects the history state of the fragment's view model into the fragment's UI.
 */
class HistoryCollectorJob(private val fragment: TranslationHistoryFragment) {
    /**
     * The collect call suspends until the flow ends or the calling coroutine is cancelled. Each
     * call uses a new HistoryCollector.
     */
    suspend fun collectHistory() {
        fragment.viewModel.mutableFooterState.collect(HistoryCollector(fragment))
    }
}
