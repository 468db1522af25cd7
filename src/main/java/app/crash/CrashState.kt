package app.crash

/** Whether the user has consented to crash reporting; set when the splash applies the consent. */
object CrashState {
    @Volatile
    var consentGranted = false

    fun applyConsent() {
        consentGranted = true
    }
}
