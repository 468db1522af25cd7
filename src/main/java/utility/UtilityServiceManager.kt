/*
 * Keeps a lazily created listener holder; updateConfiguration stores the new configuration in it
 * and copies both timestamps onto the target of each registered listener.
 */
package utility

import androidx.annotation.VisibleForTesting

class UtilityServiceManager @VisibleForTesting constructor() {

    private val listenersLazy: Lazy<ConfigListenerHolder> = lazy(ListenerSupplier)
    private val registry = ConfigListenerRegistry()

    fun updateConfiguration(configuration: UtilityServiceConfiguration) {
        val list: List<RegisteredListener>
        val holder = listenersLazy.value
        // The listener list is copied under the holder's lock and the targets are updated outside
        // it, so listeners added or removed during the loop do not disturb the iteration.
        synchronized(holder) {
            holder.config = configuration
            list = ArrayList(holder.listeners)
        }
        list.forEach {
            it.target.initialConfigTime = configuration.initialConfigTime
            it.target.lastUpdateConfigTime = configuration.lastUpdateConfigTime
        }
    }

    companion object {
        @Volatile
        var instance: UtilityServiceManager = UtilityServiceManager()
    }

    private object ListenerSupplier : () -> ConfigListenerHolder {
        override fun invoke(): ConfigListenerHolder = ConfigListenerHolder()
    }
}
