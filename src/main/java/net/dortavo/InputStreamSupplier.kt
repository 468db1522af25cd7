package net.dortavo

import java.io.InputStream
import javax.net.ssl.HttpsURLConnection

/**
 * A lambda/function that supplies an InputStream from an HttpsURLConnection.
 */
class InputStreamSupplier(
    private val connection: HttpsURLConnection
) : () -> InputStream {
    /**
     * Connects if needed and throws IOException when the response has an HTTP error status.
     */
    override fun invoke(): InputStream = connection.inputStream
}
