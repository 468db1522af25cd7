/*
 * Typed holder for the AI writer screen. It is built through inflate, which inflates
 * fragment_ai_writer and looks up the four children by their writer-prefixed ids. The root is kept
 * as a plain View, so any root type is accepted.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The AI writer screen: its start and new-fairy-tale buttons, the icon and the label.
 */
class FragmentAiWriterBinding(
    private val rootView: View,
    @JvmField val startButton: View,
    @JvmField val newFairyTaleButton: View,
    @JvmField val iconImage: ImageView,
    @JvmField val labelText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAiWriterBinding {
            // With attachToParent true, LayoutInflater returns the parent rather than the layout
            // root, so the lookups below then search the parent.
            val view = inflater.inflate(R.layout.fragment_ai_writer, parent, attachToParent)
            return FragmentAiWriterBinding(
                view,
                view.findViewById(R.id.writerStartButton),
                view.findViewById(R.id.writerNewFairyTaleButton),
                view.findViewById(R.id.writerIconImage),
                view.findViewById(R.id.writerLabelText),
            )
        }
    }
}
