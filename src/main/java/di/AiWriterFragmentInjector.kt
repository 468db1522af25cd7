package di

import com.obrino.screen.menu.fragments.AiWriterFragment

/**
 * Injects AiWriterFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface AiWriterFragmentInjector {
    fun injectAiWriterFragment(fragment: AiWriterFragment)
}
