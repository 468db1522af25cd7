package menu

import com.obrino.screen.menu.fragments.IdeaFragment

/**
 * Injects IdeaFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface IdeaFragmentInjector {
    fun inject(fragment: IdeaFragment)
}
