/*
 * Holds the shared state of proxy discovery. start hands off to ProxyRequestTask, validation tasks
 * emit working proxies into a shared flow whose collector appends them to proxyList, and each
 * finished validation counts pendingCount down until running is cleared. The list and counter are
 * changed under the manager's monitor.
 */
package config

import app.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProxyManager(
    val appScope: CoroutineScope,
    val tester: ProxyTester,
    val repository: AppRepository
) {
    @Volatile var completed = false
    @Volatile var running = false
    @Volatile var pendingCount = 0
    @Volatile var currentProxy: ProxyConfig? = null
    @Volatile var requestCount = 0
    @Volatile var retriesLeft = 0
    
    val proxyList = ArrayList<ProxyConfig>()
    /**
     * Replay is 0, so a proxy emitted while no collector is subscribed is dropped; the unbounded
     * buffer lets tryEmit succeed without suspending.
     */
    val workingProxies = MutableSharedFlow<ProxyConfig>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    
    init {
        // Proxies that pass validation arrive here.
        workingProxies.onEach { proxy ->
            synchronized(this@ProxyManager) {
                proxyList.add(proxy)
            }
        }.launchIn(appScope)
    }
    
    suspend fun start() = ProxyRequestTask(this).run(appScope)

    /**
     * Called once per validation task, so with 3 proxies pendingCount goes 3, 2, 1, 0 and only the
     * last call clears running.
     */
    fun onRequestFinished() {
        synchronized(this) {
            pendingCount = pendingCount - 1
            if (pendingCount == 0) {
                running = false
            }
        }
    }
}
