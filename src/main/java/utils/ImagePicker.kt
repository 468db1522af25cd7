package utils

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Gets an image from the gallery or the camera for the OCR sheet. The sheet registers the two
 * launchers; their results go through results to onResult, delivered by ImagePickerObserver.
 * Camera files are shared through the app's FileProvider ("<package>.fileprovider").
 */
class ImagePicker(private val context: Context) {
    var pickMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    var takePictureLauncher: ActivityResultLauncher<Uri>? = null
    var cameraFile: File? = null
    var onResult: ((Uri?) -> Unit)? = null

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val results = MutableSharedFlow<Uri?>(extraBufferCapacity = 1)

    fun uriForFile(file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    fun pickImage(onResult: (Uri?) -> Unit) {
        this.onResult = onResult
        pickMediaLauncher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
