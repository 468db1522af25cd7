/*
 * Coroutine exception handler that acts only below API 28. There it passes the current thread and
 * the exception to the handler returned by Thread's static getUncaughtExceptionPreHandler; on
 * newer APIs it does nothing.
 */
package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class MainUncaughtHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // The pre-handler method is looked up once and cached; `this` marks it as not yet resolved.
            val preHandler = this.preHandler.let {
                // Once resolved, the cached value is kept even when it is null (method missing, or
                // not both public and static), so later calls skip the lookup and forward nothing.
                // A result that is not an UncaughtExceptionHandler is also dropped.
                if (it !== this) it as Method?
                else ((runCatching {
                    val m = Thread::class.java
                        .getDeclaredMethod("getUncaughtExceptionPreHandler")
                    m.takeIf {
                        Modifier.isPublic(it.getModifiers()) && Modifier.isStatic(it.getModifiers())
                    }
                }.getOrNull())).also { this.preHandler = it }
            }?.invoke(null)

            (preHandler as? Thread.UncaughtExceptionHandler)
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }

    @Volatile
    private var preHandler: Any? = this
}
