/*
 * Builds a JSON object holding the token, posts it to the URL that backendUrl builds, and runs the
 * blocking OkHttp call off the caller's thread.
 */
package app.service

import config.backendUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The backend's device API: registers this device's id. A failed call throws. */
class ChatRedAIServiceImpl(private val client: OkHttpClient = OkHttpClient()) : ChatRedAIService {
    /**
     * withContext moves the blocking execute() onto the IO dispatcher, and the function returns
     * Unit once the response has been checked.
     */
    override suspend fun registerDevice(deviceToken: String) = withContext(Dispatchers.IO) {
        val body = JSONObject().put("deviceToken", deviceToken).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(backendUrl("https://config.example/register_device")).post(body).build()
        // use closes the response on both the normal and the throwing path; any code outside
        // 200..299 becomes an exception with the code in its message, so a 500 gives
        // "register_device: HTTP 500".
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("register_device: HTTP ${response.code}")
        }
    }
}
