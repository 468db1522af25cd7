/*
 * Holds the views of the chat history screen, built from an already-inflated root with no inflate
 * of its own. ChatListLoader toggles selectButton, cancelButton and clearButton from it, and the
 * chats go to recyclerView's adapter.
 */
package app.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The chat history screen: toolbar and its buttons, the chat list and the search field.
 */
class ChatHistoryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val divider: View,
    @JvmField val navButton: ImageButton,
    @JvmField val selectButton: ImageButton,
    @JvmField val clearButton: ConstraintLayout,
    @JvmField val cancelButton: ConstraintLayout,
    @JvmField val proButton: CardView,
    @JvmField val headerText: TextView,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val searchField: EditText,
    @JvmField val toolbar: Toolbar,
) : ViewBinding {
    /**
     * Returns the ConstraintLayout root passed in, so a caller setting the content view gets the
     * whole screen with its concrete type.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
