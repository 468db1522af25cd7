package listeners

import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Closes the dialog it belongs to. The number is the caller's tag and changes nothing.
 */
class CloseClickListener(
    private val dialog: DialogFragment,
    @Suppress("UNUSED_PARAMETER") type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
