/*
 * Shows the outcome of a purchase restore as a full-screen dialog with a transparent background.
 * The is_success argument picks a success or error icon, the message argument fills the
 * description, and the close button runs the onDismiss callback before dismissing. onCreateView
 * checks the required child views in order and throws an exception naming the first one missing;
 * onStart then sizes the window to fill the screen.
 */
package com.obrino

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings

class RestorePurchaseDialog() : DialogFragment() {

    /**
     * Read from the arguments on first access; with no arguments or a missing key the values fall
     * back to false and an empty string, which shows the error icon and no text.
     */
    private val isSuccess by lazy { arguments?.getBoolean("is_success") ?: false }
    private val message by lazy { arguments?.getString("message") ?: "" }

    /**
     * Held only as a field and not in the arguments, so a dialog the system recreates starts again
     * with this no-op.
     */
    var onDismiss: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dialog_restore, container, false)
        // Id reported when a required child view is missing
        var missingId = R.id.closeButton
        val closeButton = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.closeButton)
        if (closeButton != null) {
            missingId = R.id.iconView
            val iconView = ViewBindings.findChildViewById<ImageView>(view, R.id.iconView)
            if (iconView != null) {
                missingId = R.id.contentLayout
                if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.contentLayout) != null) {
                    missingId = R.id.descriptionTextView
                    val descriptionTextView = ViewBindings.findChildViewById<TextView>(view, R.id.descriptionTextView)
                    if (descriptionTextView != null) {
                        missingId = R.id.titleTextView
                        // titleTextView is only checked for existence, so the title keeps whatever
                        // text the layout gives it.
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.titleTextView) != null) {
                            val root = view as ConstraintLayout
                            if (isSuccess) {
                                iconView.setImageResource(R.drawable.ic_success_check)
                            } else {
                                iconView.setImageResource(R.drawable.ic_error)
                            }
                            descriptionTextView.text = message
                            // The callback runs before the dismiss, so the caller reacts while the
                            // dialog is still showing.
                            closeButton.setOnClickListener {
                                onDismiss()
                                dialog?.dismiss()
                            }
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Done in onStart because the dialog window exists by then; the safe calls skip this when the
     * fragment has no dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
