package com.obrino.screen.translation.fragments

/**
 * Injects TranslationFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface TranslationFragmentInjector {
    fun inject(fragment: TranslationFragment)
}
