/*
 * Performs an HTTP request for a RequestContext through the dispatcher's shared HTTP stack,
 * creating that stack on first use from the provider's default or a BasicHttpStack. A 200 response
 * is delivered as success, and its body is then passed to ResponseNotifier on the dispatcher's
 * executor for caching. Other status codes and any thrown error are delivered as MenuAdapter
 * failures.
 */
package app.network

import http.BasicHttpRequest
import http.BasicHttpStack
import request.RequestContext

/**
 * * name：NetRequestTask
 * * description：网络请求
 */
class NetRequestTask : ChatUiState() {
    override fun getName(): String {
        return "net_request"
    }

    override fun execute(req: RequestContext) {
        val dispatcher = req.dispatcher
        val provider = dispatcher.stackProvider
        // The stack is stored on the dispatcher, so later tasks reuse it instead of building a new
        // one.
        if (dispatcher.httpStack == null) {
            dispatcher.httpStack = provider.defaultStack() ?: BasicHttpStack()
        }
        val stack = dispatcher.httpStack
        req.fromCache = false
        try {
            val httpRequest = BasicHttpRequest(req.url, req.headers)
            val httpResponse = stack!!.perform(httpRequest)
            if (httpResponse.code == 200) {
                // A 200 body that is not a ByteArray throws ClassCastException here, which the
                // catch below delivers as error 1004.
                val body = httpResponse.body as ByteArray
                req.deliver(ResponseSuccess(body, httpResponse))
                // Caching is queued only after success has been delivered, so the caller does not
                // wait on cache writes.
                dispatcher.executor().submit(ResponseNotifier(req, dispatcher, body))
            } else {
                // The lock is created once, and only after the provider is initialized.
                if (dispatcher.lock == null) {
                    provider.ensureInitialized()
                    dispatcher.lock = kotlin.jvm.internal.k()
                }
                with(dispatcher.lock!!){
                    httpResponse.toString()
                    req.deliver(
                        MenuAdapter(
                            httpResponse.code,
                            message = httpResponse.message,
                            cause = httpResponse.body as? Throwable
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Any failure from perform, the cast or delivery ends up here and is reported with the
            // fixed code 1004.
            req.deliver(MenuAdapter(errcode = 1004, message = "net request failed!", cause = e))
        }
    }
}
