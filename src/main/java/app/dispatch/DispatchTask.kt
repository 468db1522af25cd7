package app.dispatch

import kotlinx.coroutines.CancellableContinuation

internal class DispatchTask(
    val dispatcher: CancellableContinuation<Unit>,
    val task: MainHandlerDispatcher
) : Runnable {
    /**
     * Resumes the continuation in place, telling task not to dispatch it again.
     */
    override fun run() {
        with(dispatcher) { task.resumeUndispatched(Unit) }
    }
}
