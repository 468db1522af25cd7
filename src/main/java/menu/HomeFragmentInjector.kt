package menu

import com.obrino.screen.menu.fragments.HomeFragment

/**
 * Injects HomeFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface HomeFragmentInjector {
    fun inject(fragment: HomeFragment)
}
