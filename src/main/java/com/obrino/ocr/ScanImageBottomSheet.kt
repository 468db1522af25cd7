/*
 * Bottom sheet that lets the user take or pick an image and passes it to the UCrop crop screen.
 * The gallery button goes straight to the injected ImagePicker. The scan button first requests the
 * CAMERA permission through permissionLauncher, whose result goes to PermissionResultHandler. Both
 * paths set source to the path taken and then call startCrop. The picker's launchers and its
 * observer job are set up in onViewCreated, before any click on the buttons can reach the picker.
 */
package com.obrino.ocr

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.obrino.R
import com.yalantis.ucrop.UCrop
import dagger.hilt.android.AndroidEntryPoint
import dialogs.PermissionResultHandler
import dialogs.DialogShowListener
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.ImagePicker
import utils.ImagePickerObserver
import utils.PickMediaResultHandler
import utils.TakePictureResultHandler

@AndroidEntryPoint
class ScanImageBottomSheet : Hilt_ScanImageBottomSheet() {

   companion object {
      /**
       * Does nothing when there is no image or the fragment is no longer attached to an activity.
       * Output goes to a new cache file named "<millis>_ucrop.jpg". The crop screen is started
       * from the activity, so UCrop's result is delivered there.
       */
      private fun startCrop(targetFragment: ScanImageBottomSheet, sourceUri: Uri?) {
         if (sourceUri == null) return

         val context = targetFragment.activity ?: return
         val destinationUri = Uri.fromFile(File(context.cacheDir, "${System.currentTimeMillis()}_ucrop.jpg"))

         UCrop.of(sourceUri, destinationUri)
            .withOptions(UCrop.Options().apply {
               setShowCropGrid(false)
               setStatusBarColor(ContextCompat.getColor(context, R.color.surface))
               setToolbarColor(ContextCompat.getColor(context, R.color.background))
               setToolbarWidgetColor(ContextCompat.getColor(context, R.color.onSurface))
               setRootViewBackgroundColor(ContextCompat.getColor(context, R.color.background))
               setActiveControlsWidgetColor(ContextCompat.getColor(context, R.color.primary))
            })
            .start(context)
      }
   }

   @Inject
   lateinit var imagePicker: ImagePicker
   /**
    * Records which path produced the image being cropped, "camera" or "gallery"; it stays empty
    * until one of them runs.
    */
   private var source: String = ""

   /**
    * Registered as a property so it exists before the fragment is started, which the Activity
    * Result API requires.
    */
   private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultHandler(this))

   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      return super.onCreateDialog(savedInstanceState).apply {
         setOnShowListener(DialogShowListener(this@ScanImageBottomSheet))
      }
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? = inflater.inflate(R.layout.fragment_scan_bottom_sheet, container, false)

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      imagePicker.apply {
         pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), PickMediaResultHandler(this@apply))
         takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), TakePictureResultHandler(this@apply))
         scope.launch(Dispatchers.IO, block = ImagePickerObserver(this@apply))
      }

      with(view) {
         findViewById<ViewGroup>(R.id.gallery).setOnClickListener { imagePicker.pickImage(GalleryResultHandler(this@ScanImageBottomSheet)) }

         findViewById<ViewGroup>(R.id.scan).setOnClickListener { permissionLauncher.launch(Manifest.permission.CAMERA) }
      }
   }

   internal fun launchCamera() {
      // Capture files go into an images folder under the cache directory, which is created if
      // missing, and each file is named by the current millisecond.
      val cacheDir = File(activity?.cacheDir, "images").also(File::mkdirs)
      val tempFile = File(cacheDir, "${System.currentTimeMillis()}.jpg")
      val picker = imagePicker

      val onResult: (Uri?) -> Unit = { uri ->
         source = "camera"
         startCrop(this, uri)
      }

      // Any failure while preparing the capture reports an empty result.
      try {
         picker.cameraFile = tempFile
         picker.onResult = onResult
         val uri = picker.uriForFile(tempFile)
         // If the launcher has not been registered, nothing is launched and onResult is never
         // called.
         picker.takePictureLauncher?.launch(uri)
      } catch (e: Exception) {
         // This still sets source to "camera", but startCrop returns at once on the null URI.
         onResult(null)
      }
   }

   private class GalleryResultHandler(private val fragment: ScanImageBottomSheet) : (Uri?) -> Unit {
      override fun invoke(uri: Uri?) {
         fragment.source = "gallery"
         startCrop(fragment, uri)
      }
   }
}
