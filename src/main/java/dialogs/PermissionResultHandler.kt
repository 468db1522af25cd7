package dialogs

import androidx.activity.result.ActivityResultCallback
import com.obrino.ocr.PhotoPermissionBottomSheet
import com.obrino.ocr.ScanImageBottomSheet

/**
 * Answer to the camera permission request: granted opens the camera, refused shows the sheet that
 * explains the permission.
 */
class PermissionResultHandler(private val sheet: ScanImageBottomSheet) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result) {
            sheet.launchCamera()
        } else if (sheet.isAdded) {
            PhotoPermissionBottomSheet().show(sheet.parentFragmentManager, "photo_permission")
        }
    }
}
