// Stand-in for the analytics service that the app reports its events to: it only writes each
// event with its parameters to the log.
package analytics

import android.content.Context
import android.util.Log

object Analytics {
    @JvmStatic
    fun logEvent(context: Context?, name: String, vararg params: String?) {
        Log.d("Analytics", "$name ${params.toList().chunked(2).joinToString { "${it[0]}=${it.getOrNull(1)}" }}")
    }
}
