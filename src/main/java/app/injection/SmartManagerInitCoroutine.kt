package app.injection

import com.obrino.ObriNoApplication
import org.fentavik.SmartManager

class SmartManagerInitCoroutine(private val application: ObriNoApplication) {
    suspend fun run() {
        // run() suspends until fetchFlag returns. Only then is SmartManager.b assigned.
        SmartManager.b = application.subscriptionManager.fetchFlag()
    }
}
