/*
 * Holds one proxy endpoint: its URL, the number of retries allowed, and extra string settings,
 * with JSON names pinned by SerializedName.
 */
package config

import com.google.gson.annotations.SerializedName

data class ProxyConfig(
    @SerializedName("url")
    val url: String,
    @SerializedName("retry")
    val retry: Int,
    @SerializedName("configs")
    val configs: Map<String, String>
) {
    override fun toString(): String = "Proxy(url=$url, retry=$retry, configs=$configs)"

    companion object {
        /**
         * Returned whenever no proxy is current; its URL passes through backendUrl.
         */
        val DEFAULT = ProxyConfig(
            url = backendUrl("https://proxy.example/v1/chat/completions"),
            retry = 3,
            configs = emptyMap()
        )
    }
}
