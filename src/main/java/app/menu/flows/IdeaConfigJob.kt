/*
 * Stores the ads-after-first-message setting in isFirstResume and passes it as consent to a new
 * AdService that reports to the fragment.
 */
package app.menu.flows

import app.ads.AdService
import com.obrino.screen.menu.fragments.IdeaFragment

class IdeaConfigJob(
    private val fragment: IdeaFragment
) {

    suspend fun observe() {

        fragment.isFirstResume = fragment.appRepository.isAdsEnableAfterFirstMessage()

        fragment.adService = AdService(
            activity = fragment.activity,
            isConsentAccepted = fragment.isFirstResume,
            listener = fragment,
        )

    }

}
