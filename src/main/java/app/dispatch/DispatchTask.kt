package app.dispatch

import kotlinx.coroutines.CancellableContinuation

internal class DispatchTask(
    val continuation: CancellableContinuation<Unit>,
    val dispatcher: MainHandlerDispatcher
) : Runnable {
    /**
     * Resumes the continuation in place, telling dispatcher not to dispatch it again.
     */
    override fun run() {
        with(continuation) { dispatcher.resumeUndispatched(Unit) }
    }
}
