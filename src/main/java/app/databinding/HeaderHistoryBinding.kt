/*
 * Inflates a translation history header from header_transl_history and keeps its title view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * A date header of the translation history.
 */
class HeaderHistoryBinding(
    private val rootView: View,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HeaderHistoryBinding {
            // attachToParent is passed to the inflater: true adds the header to parent at once,
            // while false leaves that to the list.
            val view = inflater.inflate(R.layout.header_transl_history, parent, attachToParent)
            return HeaderHistoryBinding(view, view.findViewById(R.id.historyHeaderTitle))
        }
    }
}
