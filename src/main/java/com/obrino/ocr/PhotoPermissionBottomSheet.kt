/*
 * Bottom sheet that prompts for the camera permission. Its back button is handed to
 * CloseClickListener, and its continue button asks the host activity for the CAMERA permission and
 * then closes the sheet. A DialogShowListener is attached when the dialog is created.
 */
package com.obrino.ocr

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obrino.R
import dialogs.DialogShowListener
import listeners.CloseClickListener

class PhotoPermissionBottomSheet : BottomSheetDialogFragment() {

   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      return super.onCreateDialog(savedInstanceState).apply {
         setOnShowListener(DialogShowListener(this@PhotoPermissionBottomSheet))
      }
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(R.layout.fragment_photo_permission, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      with(view) {
         findViewById<ImageView>(R.id.back_btn).setOnClickListener(CloseClickListener(this@PhotoPermissionBottomSheet, 2))

         findViewById<Button>(R.id.continueBtn).setOnClickListener {
            // The request goes through the activity, so the permission result reaches the
            // activity's callback rather than this fragment, which the next line dismisses.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 0)
            dismiss()
         }
      }
   }
}
