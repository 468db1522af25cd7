/*
 * Sets the fragment's skipOnce from the repository first, because the AdService built next
 * receives that flag.
 */
package app.menu.flows

import com.obrino.screen.menu.fragments.LorvaRioFragment
import app.ads.AdService

class InitConfigCoroutine(private val fragment: LorvaRioFragment) {
    suspend fun execute() {
        fragment.skipOnce = fragment.appRepository.isAdsEnableAfterFirstMessage()
        fragment.adController = AdService(fragment.activity, fragment.skipOnce, fragment)
    }
}
