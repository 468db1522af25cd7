/*
 * Holds the views of one chat row of the history list; the caller passes the root and its three
 * children.
 */
package app.databinding

import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding

/**
 * One chat row of the history list.
 */
class ChatListItemBinding(
    private val rootView: CardView,
    @JvmField val checkBox: CheckBox,
    @JvmField val lastMessage: TextView,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): CardView = rootView
}
