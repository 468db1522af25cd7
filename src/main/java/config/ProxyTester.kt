/*
 * Decides whether a proxy endpoint works by POSTing a one-message chat request as JSON to its URL.
 * The request carries fixed browser headers plus the proxy's own headers and goes out on a new
 * client with 30-second timeouts.
 */
package config

import com.google.gson.Gson
import model.ChatMessage
import model.ChatRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class ProxyTester {
    fun isProxyWorking(proxy: ProxyConfig): Boolean {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        
        val chatRequest = ChatRequest(
            messages = listOf(ChatMessage("user", "Please response \"OK\""))
        )
        
        val json = Gson().toJson(chatRequest)
        // The JSON is sent with a text/plain media type rather than application/json.
        val requestBody = json.encodeToByteArray().toRequestBody("text/plain".toMediaType())
        
        val request = Request.Builder()
            .url(proxy.url).apply {
                addHeader("sec-ch-ua", "\"Google Chrome\";v=\"111\", \"Not(A:Brand\";v=\"8\", \"Chromium\";v=\"111\"")
                addHeader("sec-ch-ua-mobile", "?0")
                addHeader("sec-ch-ua-platform", "macOS")
                addHeader("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36")
                // addHeader appends, so a config key matching a fixed header yields two values
                // rather than replacing it.
                proxy.configs.forEach { (key, value) -> addHeader(key, value) }
            }
            .post(requestBody)
            .build()
        
        // Only a 2xx status counts as working; timeouts and other exceptions give false.
        return runCatching {
            client.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        }.getOrDefault(false)
    }
}
