/*
 * Passes remoteCountry to the user repository's updateAppLovinCountry and returns whatever that
 * call returns.
 */
package app.injection

import com.obrino.ObriNoApplication

suspend fun updateAppLovinCountryCoroutine(
    application: ObriNoApplication,
    remoteCountry: String,
) = application.userRepository.updateAppLovinCountry(remoteCountry)
