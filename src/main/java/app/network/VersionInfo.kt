package app.network

/**
 * The versions the backend asks for: a required one (no way back) and an optional one. Each is
 * read under several names.
 */
data class VersionInfo(val forceUpdateVersion: Int = 0, val minimumVersion: Int = 0) {
    fun minSupportedVersion() = forceUpdateVersion
    fun majorVersion() = forceUpdateVersion
    fun minVersion() = forceUpdateVersion
    fun latestVersion() = minimumVersion
    fun minorVersion() = minimumVersion
}
