/*
 * Renders ResponseAction values as one action row whose layout depends on the value's ordinal:
 * hidden, a stop control over the generation container, or a regenerate control. Clicks call the
 * onStop and onRegenerate lambdas given to the adapter, which every holder carries.
 */
package app.translation

import analytics.EventTracker
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import chat.coroutines.ResponseAction
import com.obrino.R

class TranslationActionAdapter(
    private val eventTracker: EventTracker,
    private val onStop: () -> Unit,
    private val onRegenerate: () -> Unit
) : ListAdapter<ResponseAction, RecyclerView.ViewHolder>(ActionDiffCallback) {

    /**
     * Items match only when equal, so each change of action is treated as a replaced row.
     */
    companion object ActionDiffCallback : DiffUtil.ItemCallback<ResponseAction>() {
        override fun areItemsTheSame(oldItem: ResponseAction, newItem: ResponseAction) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: ResponseAction, newItem: ResponseAction) =
            oldItem == newItem
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The row is not attached here; RecyclerView attaches it after the holder is returned.
        val view = inflater.inflate(
            R.layout.list_item_translation_view,
            parent,
            false
        )

        return ActionViewHolder(
            view,
            eventTracker,
            onStop,
            onRegenerate
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only creates ActionViewHolder.
        val actionHolder = holder as ActionViewHolder
        val item = getItem(position)

        // 0 hides the row, 1 shows the generation container, 2 the regeneration container.
        when (item.ordinal) {
            0 -> {
                // Only the row is hidden here. Its containers keep whatever visibility the last
                // bind gave them until a later bind resets both.
                holder.itemView.isVisible = false
            }

            1 -> {
                val response = actionHolder.textGenerationContainer
                val regeneration = actionHolder.textRegenerationContainer

                holder.itemView.isVisible = true
                response.isVisible = true
                // The listener is set on each bind. The hidden regeneration container keeps any
                // earlier listener but cannot be tapped while gone.
                response.setOnClickListener { actionHolder.onStop() }
                regeneration.isVisible = false
            }

            2 -> {
                val response = actionHolder.textGenerationContainer
                val regeneration = actionHolder.textRegenerationContainer

                holder.itemView.isVisible = true
                response.isVisible = false
                // Mirrors the ordinal 1 case: both containers are set explicitly, so a recycled
                // row never shows both controls.
                regeneration.isVisible = true
                regeneration.setOnClickListener { actionHolder.onRegenerate() }
            }
        }
    }

    class ActionViewHolder(
        view: View,
        val eventTracker: EventTracker,
        val onStop: () -> Unit,
        val onRegenerate: () -> Unit
    ) : RecyclerView.ViewHolder(view) {

        companion object {
            const val VIEW_TYPE_RESPONSE = 0
        }

        /**
         * Looked up once per inflated row; each bind only toggles these two groups.
         */
        val textRegenerationContainer = itemView.findViewById<ViewGroup>(R.id.chatRegenerationView)
        val textGenerationContainer = itemView.findViewById<ViewGroup>(R.id.chatResponseLayout)
    }
}
