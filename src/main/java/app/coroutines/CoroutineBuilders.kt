package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches a screen's coroutine object in the given scope; backgroundWorker, when given, is the
 * context it runs in.
 */
object CoroutineBuilders {
    fun launch(
        viewScope: CoroutineScope,
        backgroundWorker: CoroutineContext?,
        coroutine: suspend () -> Unit
    ): Job = viewScope.launch(backgroundWorker ?: EmptyCoroutineContext) { coroutine() }
}
