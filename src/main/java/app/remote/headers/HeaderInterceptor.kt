/*
 * Adds a bearer Authorization header and the device's first locale language to every request, then
 * lets RequestSigner add its headers before the request proceeds.
 */
package app.remote.headers

import android.content.Context
import app.subscription.repository.SubscriptionRepository
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor(private val context: Context,private val subscriptionRepository:SubscriptionRepository) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val originalUrl = original.url.newBuilder().build()
        val authorizationHeader = "YOUR_API_TOKEN"
        val requestBuilder = original.newBuilder()
            .url(originalUrl)
            .addHeader("Authorization", "Bearer " + authorizationHeader)
            .addHeader("User-Interface-Lang", context.resources.configuration.locales[0].language)

        // The signer appends to this same builder, so it must run before build() below; it reads
        // UserId and the retry headers from the original request.
        RequestSigner.signRequest(requestBuilder, original,subscriptionRepository)

        return chain.proceed(requestBuilder.build())
    }
}
