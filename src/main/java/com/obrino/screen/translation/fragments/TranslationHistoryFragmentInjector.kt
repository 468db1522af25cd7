package com.obrino.screen.translation.fragments

/**
 * Injects TranslationHistoryFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface TranslationHistoryFragmentInjector {
    fun inject(fragment: TranslationHistoryFragment)
}
