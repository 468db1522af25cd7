package app.injection

import com.obrino.ObriNoApplication
import kotlinx.coroutines.CoroutineScope
import org.fentavik.SmartManager

class SmartManagerInitCoroutine(private val application: ObriNoApplication) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // invoke suspends until fetchFlag returns. Only then is SmartManager.b assigned.
        SmartManager.b = application.subscriptionManager.fetchFlag()
    }
}
