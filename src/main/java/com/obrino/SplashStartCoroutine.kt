/*
 * Chooses the splash exit path: if the fetched subscription flag is true it navigates on directly,
 * otherwise it sets adShown and reads the ads-after-first-message setting, yet every branch ends
 * in navigateNext.
 */
package com.obrino

class SplashStartCoroutine(
    private val activity: SplashActivity
) {

    suspend fun start(
    ) {
        if(activity.subscriptionManager.fetchFlag()){
            activity.navigateNext()
        }else{
            activity.adShown = true
            val adsEnableAfterFirstMessage =
                activity.appRepository.isAdsEnableAfterFirstMessage()
            if (adsEnableAfterFirstMessage) {
                // Fails if abValues has not been initialized yet
                val abValues = activity.abValues
                activity.navigateNext()
            } else {
                activity.navigateNext()
            }
        }
    }
}
