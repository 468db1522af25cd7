/*
 * Shows a list of message strings, hiding blank ones and styling any message equal to the
 * localized translation-failure text as an error. Diffing treats equal strings as the same item,
 * so a changed message is seen as one removal plus one insertion.
 */
package app.translation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R

class MessageAdapter : ListAdapter<String, RecyclerView.ViewHolder>(MessageDiffCallback) {

    companion object MessageDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: String, newItem: String) =
            oldItem == newItem
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.list_item_message_view,
                    parent,
                    false
                )

        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever returns MessageViewHolder.
        val messageHolder = holder as MessageViewHolder
        val message = getItem(position)

        // Blank text such as "" or "   " hides the row, yet the text and styling below are still
        // applied.
        holder.itemView.isVisible = !message.isBlank()

        val context = holder.itemView.context
        val messageText = messageHolder.messageText
        val backgroundItem = messageHolder.backgroundItem
        val icon = messageHolder.icon

        messageText.text = message
        // Error detection is an exact match against the current locale's string, so any extra
        // character takes the normal branch.
        val isError = message == context.getString(R.string.error_unable_to_translate)

        // Both branches set the background, icon visibility and text color, since recycled holders
        // would otherwise keep the last row's error or normal look.
        if (isError) {
            val background = ContextCompat.getDrawable(
                context,
                R.drawable.ic_message_background_error
            )

            val color = ContextCompat.getColor(
                context,
                R.color.error
            )

            backgroundItem.background = background

            icon.isVisible = false
            messageText.setTextColor(color)
        } else {
            val background = ContextCompat.getDrawable(
                context,
                R.drawable.ic_message_background
            )

            val color = ContextCompat.getColor(
                context,
                R.color.textPrimary
            )

            backgroundItem.background = background

            icon.isVisible = true
            messageText.setTextColor(color)
        }
    }

    class MessageViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per inflated row and reused on every bind.
         */
        val messageText = itemView.findViewById<TextView>(R.id.messageText)
        val backgroundItem = itemView.findViewById<LinearLayout>(R.id.bgItem)
        val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
    }
}
