/*
 * Runnable that writes a successful response body under the request's cache key into the memory
 * cache, the disk cache, both or neither, as the request's config enables.
 */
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
    override fun run() {
        val key = req.cacheKey
        val config = req.config
        if (config.memoryEnabled){
            dispatcher.memoryCache(config).put(key, body)
        }
        if (config.diskEnabled){
            dispatcher.diskCache(config).put(key, body)
        }
    }
}
