package utils

import android.net.Uri
import androidx.activity.result.ActivityResultCallback

/**
 * Passes the picked image, or null when nothing was picked, on to the picker's results.
 */
class PickMediaResultHandler(private val picker: ImagePicker) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        picker.results.tryEmit(result)
    }
}
