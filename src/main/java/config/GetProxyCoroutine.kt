/*
 * Chooses the proxy for the next request: the current one while retries remain, otherwise the next
 * queued one. When the current proxy's retries run out, its URL is dropped from the stored set.
 */
package config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetProxyCoroutine(
    private val manager: ProxyManager,
) {

    suspend operator fun invoke(): ProxyConfig {
        if (manager.currentProxy != null && manager.retriesLeft > 0) {
            return manager.currentProxy ?: ProxyConfig.DEFAULT
        }

        // retriesLeft is not decremented here, so this branch only runs once other code lowers it
        // to zero or below.
        if (manager.currentProxy != null && manager.retriesLeft <= 0) {
            val lastProxies =
                withContext(Dispatchers.IO) { manager.repository.readProxies() }

            val currentProxies = lastProxies.toMutableSet()
            currentProxies.remove(manager.currentProxy?.url ?: "")

            withContext(Dispatchers.IO) {
                manager.repository.saveProxies(currentProxies)
            }
        }

        val nextProxy =
            if (manager.proxyList.isEmpty()) null else manager.proxyList.removeAt(0)

        if (nextProxy == null) {
            // launch does not wait for start(), so this call still returns DEFAULT.
            manager.appScope.launch {
                manager.start()
            }
        }

        manager.currentProxy = nextProxy
        // With no next proxy, retriesLeft becomes 0 and currentProxy null, so the next call skips
        // both checks above.
        manager.retriesLeft = manager.currentProxy?.retry ?: 0

        return manager.currentProxy ?: ProxyConfig.DEFAULT
    }

}
