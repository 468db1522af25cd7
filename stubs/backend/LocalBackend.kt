// Stands for the app's backend (chat config, version info and the OpenAI-style chat completions
// proxy): a local HTTP server on 127.0.0.1 that the app reaches through config.backendUrl.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID

class LocalBackend private constructor(private val server: HttpServer) {

    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    /** Served by /version.json; 48 is the app's own version code, so the defaults ask for no update. */
    @Volatile var requiredVersion: Int = 48
    @Volatile var optionalVersion: Int = 48
    /** Minutes, served by /version.json. */
    @Volatile var versionTtl: Int = 0

    /** The device ids that /register_device received, in order. */
    val registeredDevices: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val completionsUrl get() = "$baseUrl/v1/chat/completions"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    /** Stops the server; the property keeps pointing at the closed port, so later calls fail. */
    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        when (exchange.requestURI.path) {
            "/chat_config.json" ->
                if (method == "GET") sendJson(exchange, 200, chatConfig()) else sendError(exchange, 405, "use GET")
            "/version.json" ->
                if (method == "GET") sendJson(exchange, 200, version()) else sendError(exchange, 405, "use GET")
            "/register_device" ->
                if (method == "POST") registerDevice(exchange) else sendError(exchange, 405, "use POST")
            "/v1/chat/completions" ->
                if (method == "POST") completions(exchange) else sendError(exchange, 405, "use POST")
            else -> sendError(exchange, 404, "no such path: ${exchange.requestURI.path}")
        }
    }

    private fun chatConfig(): JSONObject = JSONObject()
        .put("auth", "local-backend")
        .put("proxyUrl", completionsUrl)
        .put("requestTimeoutSeconds", 30)
        .put("retryCount", 2)
        .put("msgPerReward", 3)
        .put(
            "history", JSONObject()
                .put("wordMaxCount", 1500)
                .put("sizeBytes", 16384)
                .put("maxTokensFree", 1000)
                .put("maxTokensPaid", 4000)
        )
        .put(
            "proxy", JSONObject()
                .put("proxyVersion", 1)
                .put(
                    "proxyUrls", JSONArray().put(
                        JSONObject()
                            .put("url", completionsUrl)
                            .put("retry", 3)
                            .put("configs", JSONObject())
                    )
                )
        )
        .put("configTTLMinutes", 60)
        .put("msgLimitPerDay", 5)

    private fun version(): JSONObject = JSONObject()
        .put("requiredVersion", requiredVersion)
        .put("optionalVersion", optionalVersion)
        .put("versionTtl", versionTtl)

    private fun registerDevice(exchange: HttpExchange) {
        val token = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).optString("deviceToken")
        if (token.isEmpty()) return sendError(exchange, 400, "no deviceToken")
        registeredDevices += token
        sendJson(exchange, 200, JSONObject().put("registered", true))
    }

    private fun completions(exchange: HttpExchange) {
        // The app labels the JSON body text/plain, so the content type is not checked.
        val request = try {
            JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (e: Exception) {
            sendError(exchange, 400, "body is not a JSON object")
            return
        }
        val messages = request.optJSONArray("messages") ?: JSONArray()
        val id = "chatcmpl-" + UUID.randomUUID()
        val content = answer(messages)
        if (!request.optBoolean("stream", false)) {
            val message = JSONObject().put("role", "assistant").put("content", content)
            val choice = JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop")
            sendJson(
                exchange, 200, JSONObject()
                    .put("id", id)
                    .put("object", "chat.completion")
                    .put("created", System.currentTimeMillis() / 1000)
                    .put("model", request.optString("model", "local"))
                    .put("choices", JSONArray().put(choice))
            )
            return
        }
        // Server-sent events: one "data:" line per word, a closing chunk with finish_reason, then [DONE].
        exchange.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        exchange.responseHeaders.set("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        fun event(data: String) {
            out.write("data: $data\n\n".toByteArray(Charsets.UTF_8))
            out.flush()
        }
        fun chunk(delta: JSONObject, finishReason: String?) = JSONObject()
            .put("id", id)
            .put("object", "chat.completion.chunk")
            .put("choices", JSONArray().put(
                JSONObject().put("index", 0).put("delta", delta).put("finish_reason", finishReason ?: JSONObject.NULL)
            ))
            .toString()
        event(chunk(JSONObject().put("role", "assistant").put("content", ""), null))
        Regex("\\S+\\s*|\\s+").findAll(content).forEach {
            event(chunk(JSONObject().put("content", it.value), null))
        }
        event(chunk(JSONObject(), "stop"))
        event("[DONE]")
    }

    /**
     * Derives the reply from the request: a system prompt "translate ... from X to Y" gives
     * "[Y] <last user text>"; otherwise the last user message is quoted, counted and reversed.
     */
    private fun answer(messages: JSONArray): String {
        var system = ""
        var user = ""
        for (i in 0 until messages.length()) {
            val message = messages.optJSONObject(i) ?: continue
            val text = contentOf(message)
            when (message.optString("role")) {
                "system" -> system = text
                "user" -> user = text
            }
        }
        val translation = Regex("(?is)translat.*?\\bfrom\\s+.+?\\s+to\\s+([^.,:;!?\\n]+)").find(system)
        if (translation != null) {
            return "[${translation.groupValues[1].trim()}] ${user.trim()}"
        }
        val text = user.trim()
        if (text.isEmpty()) return "I received no message."
        val words = text.split(Regex("\\s+")).size
        return "You said \"$text\" ($words ${if (words == 1) "word" else "words"}, " +
            "${text.length} characters). Reversed: \"${text.reversed()}\""
    }

    /** "content" as a plain string or as an array of {"type":"text","text":...} parts; "text" as a fallback. */
    private fun contentOf(message: JSONObject): String {
        val parts = message.optJSONArray("content")
            ?: return message.optString("content", message.optString("text", ""))
        return (0 until parts.length()).joinToString("") { parts.optJSONObject(it)?.optString("text", "") ?: "" }
    }

    private fun sendError(exchange: HttpExchange, status: Int, message: String) {
        sendJson(exchange, status, JSONObject().put("error", JSONObject().put("message", message)))
    }

    private fun sendJson(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts a server on 127.0.0.1 (port 0 = a free one) and points the app at it via "obrino.backend". */
        fun start(port: Int = 0): LocalBackend {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val backend = LocalBackend(server)
            server.start()
            System.setProperty("obrino.backend", backend.baseUrl)
            return backend
        }
    }
}
