package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * A date header of the history list.
 */
class ChatListHeaderBinding(
    private val rootView: View,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /** Inflated for parent but not attached to it: the list attaches the row itself. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ChatListHeaderBinding {
            val view = inflater.inflate(R.layout.item_chat_history_header, parent, false)
            return ChatListHeaderBinding(view, view.findViewById(R.id.headerTitle))
        }
    }
}
