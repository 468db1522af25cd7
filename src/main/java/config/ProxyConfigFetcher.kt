/*
 * Downloads a JSON config over HTTP and turns each object in its proxy.proxyUrls array into a
 * ProxyConfig via Gson, returning them as a list.
 */
package config

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.fentavik.SmartManager

class ProxyConfigFetcher {
    suspend fun fetch(): ArrayList<ProxyConfig> {
        // The SDK flag is read, its value is not used.
        SmartManager.a
        val url = backendUrl("https://config.example/chat_config.json")
        val proxies = ArrayList<ProxyConfig>()
        
        runCatching {
            val request = Request.Builder().url(url).build()
            val client = OkHttpClient()
            
            client.newCall(request).execute().use { response ->
                val jsonObject = JSONObject(response.body?.string() ?: "")
                val proxyObject = jsonObject.optJSONObject("proxy")
                val urls = proxyObject?.optJSONArray("proxyUrls")
                
                // If the proxy object or its proxyUrls array is absent, the bound is 0 and nothing
                // is added.
                for (i in 0 until (urls?.length() ?: 0)) {
                    proxies.add(
                        Gson().fromJson(
                            urls?.getJSONObject(i).toString(),
                            ProxyConfig::class.java
                        )
                    )
                }
            }
        }.onFailure {
            // Any failure yields an empty list, never a partial one.
            proxies.clear()
        }
        
        return proxies
    }
}
