/*
 * Adds a proxy to the manager's in-memory queue, then reads the stored URL set on the IO
 * dispatcher, adds this proxy's URL and saves the set back.
 */
package config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddProxyCoroutine(private val manager: ProxyManager) {

    suspend operator fun invoke(proxy: ProxyConfig) {
        // runCatching discards any failure, and the queue add stays even if reading or saving
        // fails.
        runCatching {
            manager.proxyList.add(proxy)

            val lastProxies =
                withContext(Dispatchers.IO) { manager.repository.readProxies() }

            val currentProxies = lastProxies.toMutableSet()
            currentProxies.add(proxy.url)

            withContext(Dispatchers.IO) {
                manager.repository.saveProxies(currentProxies)
            }
        }
    }

}
