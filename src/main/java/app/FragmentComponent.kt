package app

import com.obrino.AiTasksFragment

/**
 * Injects AiTasksFragment's @Inject fields; the fragment component implements it and its Hilt_ base calls it
 * once the fragment is attached.
 */
interface FragmentComponent {
    fun injectAiTasksFragment(fragment: AiTasksFragment)
}
