/*
 * Builds the single main-looper dispatcher once, when the object loads, using a handler from
 * createHandler. Any exception during that setup leaves main null instead of failing the load.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

/**
 * Constructs [HandlerDispatcher] on main looper.
 */
internal object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val main: HandlerDispatcher?

    init {
        main = runCatching {
            MainHandlerDispatcher(createHandler(Looper.getMainLooper()))
        }.getOrNull()
    }

    @VisibleForTesting
    @JvmStatic
    internal fun createHandler(looper: Looper): Handler {
        // From API 28 the public static Handler.createAsync is called through reflection. Below
        // that, the hidden constructor whose boolean asks for asynchronous messages is tried with
        // true, and a plain synchronous Handler is the last resort.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )

            return method.invoke(null, looper) as Handler
        }

        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Constructor absent. Fall back to a plain Handler.
            return Handler(looper)
        }

        return constructor.newInstance(looper, null, true)
    }
}
