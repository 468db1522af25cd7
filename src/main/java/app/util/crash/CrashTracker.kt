/*
 * Marks objects as crashed and, when enabled and the runtime config allows it, logs the exception
 * and sends a crash report. Nothing is recorded until enabled is set true.
 */
package app.util.crash

import app.crashreport.CrashLogger
import app.crashreport.CrashReport
import app.sdk.CrashState
import app.sdk.RuntimeConfig
import java.util.Collections
import java.util.WeakHashMap

object CrashTracker {
    @JvmField
    var enabled = false

    @JvmField
    val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun reportCrash(source: Any, exception: Throwable) {
        if (!enabled) return

        crashedObjects.add(source)
        CrashState.apply {
            // The source is marked crashed even when this check skips logging and reporting.
            if (RuntimeConfig.isEnabled()) {
                CrashLogger.log(exception)
                CrashReport(exception, CrashReport.CrashReportType.CrashShield).send()
            }
        }
    }

    @JvmStatic
    fun isCrashed(source: Any) = crashedObjects.contains(source)

}
