/*
 * Cancellation-style callback that drops the pending DispatchTask from its owner's handler,
 * ignoring the cause.
 */
package app.dispatch

internal class RemoveCallbackAction(
    val owner: MainHandlerDispatcher,
    val callback: DispatchTask
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        this.owner.handler.removeCallbacks(this.callback)
    }
}
