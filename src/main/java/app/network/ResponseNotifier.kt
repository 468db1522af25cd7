package app.network

import request.RequestContext
import request.RequestDispatcher

/**
 * * name：ResponseNotifier
 * * description：响应通知
 */
class ResponseNotifier(
    val req: RequestContext,
    val dispatcher: RequestDispatcher,
    val body: ByteArray,
) : Runnable {
    /**
     * Memory and disk caching are enabled separately, and both store the same body under the
     * request's cache key.
     */
    override fun run() {
        val key = req.cacheKey
        val config = req.config
        val data = body
        val memoryCache = config.memoryEnabled
        if (memoryCache){
            dispatcher.memoryCache(config).put(key, data)
        }
        val diskCache = config.diskEnabled
        if (diskCache){
            dispatcher.diskCache(config).put(key, data)
        }
    }
}
