package customer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Looks up the billing customer. Any failure, an error status or an unreadable body gives null.
 */
class CustomerService {
    suspend fun fetchCustomer(request: Request): CustomerInfo? = withContext(Dispatchers.IO) {
        try {
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val json = JSONObject(response.body?.string() ?: "")
                CustomerInfo(json.optString("language", ""), json.optString("country", ""))
            }
        } catch (e: Exception) {
            null
        }
    }
}
