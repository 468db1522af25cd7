/*
 * Builds a POST request to me/staging_resources that carries the image as a single "file"
 * parcelable, taken from either a file or a content Uri; other Uris throw l.
 */
package app.staging

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.internal.i0_2
import java.io.File
import t2.a0_2
import t2.a_2
import t2.l
import t2.u

object ImageStagingHelper {
    @JvmStatic
    fun createStagingRequest(
        accessToken: a_2,
        imageUri: Uri,
        callback: i0_2
    ): u {
        val path = imageUri.path

        // Scheme matching ignores case, and a file Uri with a null path falls past the content
        // check and throws.
        if ("file".equals(imageUri.scheme, ignoreCase = true) && path != null) {
            // Opening is read-only, so a missing file throws FileNotFoundException here. The
            // descriptor is handed to u.f_2 and is not closed in this method.
            val fd =
                ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
            val resource = u.f_2(fd)
            val parameters = Bundle(1)
            parameters.putParcelable("file", resource)
            return u(
                accessToken,
                "me/staging_resources",
                parameters,
                a0_2.POST,
                callback
            )
        } else if ("content".equals(imageUri.scheme, ignoreCase = true)) {
            val resource = u.f_2(imageUri)
            val parameters = Bundle(1)
            parameters.putParcelable("file", resource)
            return u(
                accessToken,
                "me/staging_resources",
                parameters,
                a0_2.POST,
                callback
            )
        } else {
            throw l("The image Uri must be either a file:// or content:// Uri")
        }
    }
}
