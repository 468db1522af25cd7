/*
 * Reads the ads-after-first-message setting into skipAdOnResume, then builds the fragment's
 * AdService with that flag as consent and the fragment as listener.
 */
package app.menu.flows

import app.ads.AdService
import com.obrino.screen.menu.fragments.HomeFragment

class HomeConfigJob(
    private val fragment: HomeFragment
) {

    suspend fun observe() {

        fragment.skipAdOnResume = fragment.appRepository.isAdsEnableAfterFirstMessage()
        fragment.adService = AdService(
            activity = fragment.activity,
            isConsentAccepted = fragment.skipAdOnResume,
            listener = fragment,
        )

    }

}
