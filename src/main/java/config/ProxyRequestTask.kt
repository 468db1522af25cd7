/*
 * Runs one discovery pass. It fetches the remote proxy list, reuses stored proxies that still
 * appear in it on the first pass, and otherwise launches one validation per fetched proxy.
 */
package config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches proxy URLs and probes them with a chat request, sending browser-like headers.
 */
class ProxyRequestTask(private val manager: ProxyManager) {
    suspend fun run(scope: CoroutineScope) {
        if (manager.running) {
            return
        }
        
        manager.running = true
        val proxyList = withContext(Dispatchers.IO) {
            ProxyConfigFetcher().fetch()
        }
        
        var readProxyList: List<ProxyConfig> = emptyList()
        
        // Only the first pass consults storage; once completed is set, later passes go straight to
        // validating everything fetched.
        if (!manager.completed) {
            val lastProxies = withContext(Dispatchers.IO) {
                manager.repository.readProxies()
            }
            
            // Keep only the stored proxies that the remote config still offers.
            readProxyList = lastProxies.mapNotNull { url ->
                proxyList.find { it.url == url }
            }
            
            withContext(Dispatchers.IO) {
                // Storage is overwritten with the surviving URLs, so stored a and b against remote
                // b and c saves just b.
                manager.repository.saveProxies(readProxyList.map { it.url })
            }
        }
        
        if (readProxyList.isNotEmpty()) {
            manager.proxyList += readProxyList
            manager.completed = true
            manager.running = false
            return
        }
        
        manager.completed = true
        // pendingCount is set before any task launches, since each task decrements it and the one
        // that reaches 0 clears running.
        manager.pendingCount = proxyList.size
        
        if (manager.pendingCount == 0) {
            manager.running = false
            return
        }
        
        for (proxy in proxyList) {
            scope.launch(Dispatchers.IO) {
                ProxyValidationTask(manager, proxy).run()
            }
        }
    }
}
