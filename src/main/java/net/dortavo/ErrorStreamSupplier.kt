package net.dortavo

import java.io.InputStream
import javax.net.ssl.HttpsURLConnection

/**
 * A lambda/function that supplies an error InputStream from an HttpsURLConnection.
 */
class ErrorStreamSupplier(
    private val connection: HttpsURLConnection
) : () -> InputStream? {
    /**
     * Null when the server sent no error body or no error occurred.
     */
    override fun invoke(): InputStream? = connection.errorStream
}
