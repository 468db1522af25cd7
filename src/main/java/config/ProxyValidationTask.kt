/*
 * Tests one proxy and emits it if it works. It always reports completion to the manager, since
 * test failures are caught first.
 */
package config

class ProxyValidationTask(
    private val manager: ProxyManager,
    private val proxy: ProxyConfig
) {
    suspend fun run() {
        runCatching {
            if (manager.tester.isProxyWorking(proxy)) {
                manager.workingProxies.tryEmit(proxy)
            }
        }
        manager.onRequestFinished()
    }
}
