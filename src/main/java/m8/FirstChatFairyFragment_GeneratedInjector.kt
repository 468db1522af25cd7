package m8

import com.obrino.screen.writer.chat.FirstChatFairyFragment

/**
 * Injects FirstChatFairyFragment (it has no @Inject fields); the fragment component implements it
 * and Hilt_FirstChatFairyFragment calls it once the fragment is attached.
 */
interface FirstChatFairyFragment_GeneratedInjector {
    fun injectFirstChatFairyFragment(fragment: FirstChatFairyFragment)
}
