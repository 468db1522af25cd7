/*
 * Consent screen state, where version stays null until a version fetch sets it.
 */
package app.consent

import app.network.VersionInfo

data class ConsentState(val version: VersionInfo? = null)
