/*
 * Uploads the app's launcher icon to a server. It loads the icon from the package manager, draws
 * it into a bitmap, PNG-encodes and Base64-encodes it into an upload request, then POSTs that
 * request as JSON over an HttpURLConnection using the SSL context from the inherited configurator.
 * Exceptions and OutOfMemoryError are caught and logged, so neither is thrown to the caller.
 */
package app.capture

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.e0_2
import org.json.JSONObject
import pro.userx.b_2
import pro.userx.server.model.request.UploadAppIconRequest

internal class UploadIconTask(context: Context) :
    SslConfigurator(context) {

    /**
     * Send request to server with application icon
     */
    fun uploadIcon() {
        Logger.logInfo("Upload icon")
        try {
            val drawable = context.packageManager.getApplicationIcon(context.packageName)
            val bitmap = BitmapUtils.drawableToBitmap(drawable)
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect; the whole encoded image
            // is held in memory, which can raise the OutOfMemoryError caught below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

            val request = UploadAppIconRequest(
                context,
                Base64.encodeToString(
                    byteArrayOutputStream.toByteArray(),
                    Base64.DEFAULT
                )
            )
            // The endpoint path is joined directly onto the string b_2.b returns, so that string
            // must end with a separator for the URL to be valid.
            val conn: HttpURLConnection = (URL(
                b_2.b(Settings.appId()) + "api/uploadAppIcon"
            ).openConnection()) as HttpURLConnection
            // The socket settings are applied before connect(), because they cannot change once
            // the connection is open.
            setSslFactory(conn, apiConsoleSslContext)
            with(conn) {
                requestMethod = "POST"
                // Both timeouts are 30 seconds, given in milliseconds; a stall past either throws
                // and is logged by the outer catch.
                connectTimeout = 30000
                readTimeout = 30000
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Api-Key", Settings.appId())
                setRequestProperty("Sdk-Version", 255.toString())
                // doOutput must be true before connect(), or conn.outputStream below cannot be
                // used for the POST body.
                doOutput = true
                setRequestProperty("Connection", "Close")
                doInput = true
                connect()
            }
            val os: DataOutputStream = DataOutputStream(conn.outputStream)
            var body: String? = null

            try {
                // JSONObject parses the string e0_2.d returns for the request; put then sets
                // iconBase64 explicitly, replacing any value already under that key.
                val jsonObject = JSONObject(e0_2.d(request))
                jsonObject.put("iconBase64", request.iconBase64)
                body = jsonObject.toString()
            } catch (exp: Exception) {
                // body stays null; the write below then fails and is logged
            }
            // Closing the stream ends the body before the response is read.
            os.write(body!!.toByteArray(charset("UTF-8")))
            os.flush()
            os.close()
            // Reading the response code sends the request and waits for the server's answer.
            val responseCode = conn.responseCode
            // Only 200 is logged as success, so a 201 or 204 is logged as an error with its code.
            Logger.logInfo(if (responseCode == 200) "Upload icon success" else "Upload icon err, code: $responseCode")
        } catch (th: Exception) {
            Logger.logThrowable("UploadIconTask", th)
        } catch (th: OutOfMemoryError) {
            Logger.logThrowable("UploadIconTask", th)
        }
    }
}
