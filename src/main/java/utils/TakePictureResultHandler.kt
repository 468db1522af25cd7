package utils

import androidx.activity.result.ActivityResultCallback

/**
 * Passes the camera file's uri on to the picker's results when a picture was saved, else null.
 */
class TakePictureResultHandler(private val picker: ImagePicker) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        val file = picker.cameraFile
        picker.results.tryEmit(if (result && file != null) picker.uriForFile(file) else null)
    }
}
