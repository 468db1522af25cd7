package app.splash.state

import app.network.VersionInfo

/** version stays null until the version check has loaded it. */
data class SplashState(val version: VersionInfo? = null, val isCompleted: Boolean = false)
