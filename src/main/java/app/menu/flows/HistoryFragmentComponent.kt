package app.menu.flows

import com.obrino.screen.menu.fragments.HistoryFragment

/**
 * Injects HistoryFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface HistoryFragmentComponent {
    fun inject(fragment: HistoryFragment)
}
