/*
 * Observes the process lifecycle for ObriNoApplication, where it is registered with
 * ProcessLifecycleOwner: on resume it sets isResumed and restarts the version check, and on stop
 * it clears the flag, cancels the pending check and tracks an Exit event.
 */
package com.obrino

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * To track app living status (foreground / background)
 *
 */

class ForegroundTracker(
    private val app: ObriNoApplication
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        app.isResumed = true

        // Schedule version checking
        app.scheduleVersionCheck()
    }

    override fun onStop(owner: LifecycleOwner) {
        app.isResumed = false
        // Cancelling here stops the check loop in the background, and the next onResume starts a
        // fresh cycle.
        app.versionCheckJob?.cancel()
        app.eventTracker.track("Exit", emptyMap())
        super.onStop(owner)
    }
}
