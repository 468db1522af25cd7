/*
 * Binds the writer intro layout. inflate forwards parent and attachToParent to the inflater, then
 * finds the two start controls by id.
 */
package o7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The writer intro: its two start controls.
 */
class FirstFairyBinding(
    private val rootView: LinearLayout,
    @JvmField val startChat: View,
    @JvmField val startChatButton: View,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FirstFairyBinding {
            // When attachToParent is true, the inflater returns parent rather than the layout
            // root, and the cast below is applied to that parent.
            val view = inflater.inflate(R.layout.first_fairy, parent, attachToParent)
            return FirstFairyBinding(
                view as LinearLayout,
                view.findViewById(R.id.startChat),
                view.findViewById(R.id.startChatButton),
            )
        }
    }
}
