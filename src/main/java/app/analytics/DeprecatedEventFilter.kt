/*
 * Caches which events are deprecated outright and which event names carry deprecated parameters,
 * then strips the deprecated events from outgoing batches. loadConfig parses a JSON string taken
 * from the settings object into the two shared collections. filterDeprecatedEvents reads
 * deprecatedEventNames, so it removes nothing until a load has filled that set and enabled is
 * true. Both methods return early once CrashTracker reports this object as crashed. loadConfig is
 * synchronized so that two loads cannot interleave their clear-and-fill steps.
 */
package app.analytics

import androidx.annotation.RestrictTo
import app.sdk.CrashState
import app.util.crash.CrashTracker
import com.facebook.appevents.d_2
import com.facebook.internal.c0_2
import com.facebook.internal.n_2
import com.facebook.internal.o_2
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object DeprecatedEventFilter {
    /** Deprecated parameters configured for a single event name. */
    class DeprecatedEventConfig(
        val eventName: String,
        var deprecatedParams: List<String>
    )

    /**
     * Holds events that stay in the batch but list deprecated parameters. Within one load an event
     * name lands either here or in deprecatedEventNames, never in both, because the
     * deprecated-event branch uses continue.
     */
    @JvmField
    val deprecatedEventConfigs: MutableList<DeprecatedEventConfig> = ArrayList()
    /**
     * Names whose events are dropped whole by filterDeprecatedEvents.
     */
    @JvmField
    val deprecatedEventNames: MutableSet<String> = HashSet()

    /** A flag to check whether there is the cached configuration for this feature. */
    @JvmField
    var enabled = false

    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<d_2>) {
        if (CrashTracker.isCrashed(DeprecatedEventFilter::class.java)) {
            return
        }

        try {
            if (!enabled) {
                return
            }

            // Removing through the iterator edits the caller's list in place without a
            // ConcurrentModificationException; for example, [A, B, A] with {A} cached becomes [B].
            val iterator: MutableIterator<d_2> = events.iterator()
            while (iterator.hasNext()) {
                val appEvent: d_2 = iterator.next()
                // Check against cached configuration, if we have deprecated event name associated.
                if (deprecatedEventNames.contains(appEvent.f)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            // Any throwable is reported here, and the list keeps whatever removals were already
            // made.
            CrashTracker.reportCrash(DeprecatedEventFilter::class.java, t)
        }
    }

    /** Load config, which contains the necessary information for this feature. */
    @Synchronized
    fun loadConfig() {
        if (CrashTracker.isCrashed(this)) {
            return
        }

        try {
            val appId: String = CrashState.getApplicationId()
            val settings: n_2? = o_2.f(appId, false)

            // A missing settings object leaves the previously cached configuration untouched.
            if (settings == null) {
                return
            }

            val eventFiltersJsonString = settings.m
            // A null or empty string also keeps the old cache; only a non-empty string clears the
            // collections and rebuilds them.
            if (eventFiltersJsonString != null && eventFiltersJsonString.length > 0) {
                val eventFiltersJson = JSONObject(eventFiltersJsonString)
                // Both collections are cleared first so that events dropped from the new config do
                // not linger from an earlier load.
                deprecatedEventConfigs.clear()
                deprecatedEventNames.clear()

                val eventNames: MutableIterator<String> = eventFiltersJson.keys()
                while (eventNames.hasNext()) {
                    val eventName = eventNames.next()
                    val filterJson: JSONObject? = eventFiltersJson.getJSONObject(eventName)
                    if (filterJson == null) {
                        continue
                    }

                    // For {"a":{"is_deprecated_event":true},"b":{"deprecated_param":[…]}}, "a"
                    // goes into the name set and "b" gets one config entry.
                    if (filterJson.optBoolean("is_deprecated_event")) {
                        deprecatedEventNames.add(eventName)
                        continue
                    }

                    val deprecatedParamJsonArray = filterJson.optJSONArray("deprecated_param")
                    val deprecatedParams: MutableList<String> = ArrayList()
                    val configuration = DeprecatedEventConfig(eventName, deprecatedParams)

                    // Without a deprecated_param array, the config keeps its empty list.
                    deprecatedParamJsonArray?.let {
                        configuration.deprecatedParams = c0_2.f(deprecatedParamJsonArray)
                    }

                    deprecatedEventConfigs.add(configuration)
                }
            }
        } catch (e: Exception) {
        } catch (t: Throwable) {
            // The empty catch above swallows every Exception, so only non-Exception throwables
            // reach this report.
            CrashTracker.reportCrash(this, t)
        }
    }
}
