package app.menu.flows

import com.obrino.screen.menu.fragments.LorvaRioFragment

/**
 * Injects LorvaRioFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface LorvaRioComponent {
    fun inject(fragment: LorvaRioFragment)
}
