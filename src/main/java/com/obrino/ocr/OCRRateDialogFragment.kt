/*
 * Shows a rate-the-app dialog and reports the user's choice: OK opens the store listing for this
 * package and records "Yes", while cancel or any other way of closing leaves rating at "0", and
 * onDismiss sends the final value to EventTracker.
 */
package com.obrino.ocr

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.obrino.R
import javax.inject.Inject
import analytics.EventTracker

class OCRRateDialogFragment : Hilt_OCRRateDialogFragment() {

    private var rating: String = "0"
    @Inject lateinit var eventTracker: EventTracker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)

        val view = layoutInflater.inflate(R.layout.view_ocr_rate_app_dialog, null)

        builder.setView(view)

        eventTracker.track("OCR_RateDialog", emptyMap())

        val buttonCancel: ViewGroup = view.findViewById(R.id.buttonCancel)
        buttonCancel.setOnClickListener {
            dismiss()
        }

        val buttonOk: ViewGroup = view.findViewById(R.id.buttonOk)
        buttonOk.setOnClickListener {
            rating = "Yes"
            try {
                // The market scheme targets an installed store app; when no activity handles it,
                // ActivityNotFoundException falls back to the web listing URL with the same
                // package id.
                requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")))
            } catch (anfe: ActivityNotFoundException) {
                requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${requireContext().packageName}")))
            }
            dismiss()
        }

        val dialog = builder.create()

        // A transparent window background lets only the inflated layout's own shape show, not the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Called whichever way the dialog closes, so exactly one rating event is tracked per
        // dismissal.
        eventTracker.track("OCR_Rate", mapOf("rate" to rating))
        super.onDismiss(dialog)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
