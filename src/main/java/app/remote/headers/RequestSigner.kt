/*
 * Adds signing and purchase headers to an outgoing OkHttp request builder. The nonce pairs the
 * incoming UserId header with the current Unix second, and Signature carries that nonce encrypted
 * with AES/CBC under keyHolder's key and a fresh random IV. Retry headers are forwarded only when
 * present, and subscription values are read synchronously from the repository.
 */
package app.remote.headers

import android.util.Base64
import android.util.Log
import app.subscription.repository.CurrencyQuery
import app.subscription.repository.PurchaseTokenQuery
import app.subscription.repository.PurchasedProductQuery
import app.subscription.repository.SubscriptionRepository
import com.apphud.sdk.Apphud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

object RequestSigner {

    private val keyHolder = NonceKeyHolder()

    fun signRequest(
        builder: Request.Builder,
        originalRequest: Request,
        subscriptionRepository: SubscriptionRepository
    ) {
        val userId = originalRequest.headers["UserId"]

        // Date().time is in milliseconds, so dividing by 1000 keeps whole seconds: UserId "42" at
        // 5_000_999 ms gives "42:5000", and a missing header yields "null:5000".
        val nonce = "$userId:${Date().time / 1000}"

        var encryptedNonce: String? = null
        try {
            // 1. Генерируем случайный IV из 16 байт
            val iv = ByteArray(16)
            val random = SecureRandom()
            random.nextBytes(iv)
            val ivSpec = IvParameterSpec(iv)

            // 2. Шифруем данные
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, keyHolder.key, ivSpec)
            val encryptedData = cipher.doFinal(nonce.toByteArray(StandardCharsets.UTF_8))
            // Layout is a 4-byte little-endian IV length, the IV, then the ciphertext; "42:5000"
            // is 7 bytes, padded to 16, so 36 bytes encode to 48 Base64 characters.
            val byteBuffer = ByteBuffer.allocate(4 + iv.size + encryptedData.size).order(ByteOrder.LITTLE_ENDIAN)

            byteBuffer.putInt(iv.size)  // Размер IV
            byteBuffer.put(iv)           // Сам IV
            byteBuffer.put(encryptedData) // Зашифрованные данные

            val encryptedBytes = byteBuffer.array() // Массив всех байтов
            encryptedNonce = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)

        } catch (e: Exception) {
            Log.d("InstallTracker", "Error while encrypting: $e")
        }

        val retryCount = originalRequest.headers["retryCount"]
        val regenerateCount = originalRequest.headers["regenerateCount"]

        builder.addHeader(
            "X-App-Version", "1.80",
        )
        builder.addHeader(
            "X-App-Version-Code", "48",
        )



        builder.addHeader("Nonce", nonce)
        builder.addHeader("Signature", encryptedNonce!!)
        if (retryCount != null){
            builder.addHeader("X-Retry-Count", retryCount)
        }
        if (regenerateCount != null){
            builder.addHeader("X-Regenerate", regenerateCount)
        }

        // Each runBlocking holds the interceptor's thread until its query returns, and the three
        // queries run one after another.
        val purchaseToken = runBlocking {
            withContext(Dispatchers.IO) { PurchaseTokenQuery(subscriptionRepository)() }
        }
        val purchasedProduct = runBlocking {
            withContext(Dispatchers.IO) { PurchasedProductQuery(subscriptionRepository)() }
        }
        val currency = runBlocking {
            withContext(Dispatchers.IO) { CurrencyQuery(subscriptionRepository)() }
        }
        builder.addHeader("Purchase-Token", purchaseToken)
        builder.addHeader("Purchased-Product", purchasedProduct)
        // A null currency is sent as the literal text "null"; token and product are added as
        // returned.
        builder.addHeader("Currency", currency ?: "null")
        builder.addHeader("Apphud-User-Id", Apphud.userId())

    }
}
