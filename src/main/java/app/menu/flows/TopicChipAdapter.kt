/*
 * Shows ItemModel entries as chips, each holding a Topic and an isSelected flag, diffed by
 * ListAdapter. For each chip, binding sets the topic name as text and looks up a drawable by the
 * topic's iconName. It also attaches a click listener and picks the stroke colour from the
 * selection state. Selection shows only through that stroke colour, so selection changes reach the
 * screen only when a new list is submitted.
 */
package app.menu.flows

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.injection.MultiActionClickListener
import app.menu.model.ItemModel
import model.Topic
import com.google.android.material.chip.Chip
import com.obrino.R

class TopicChipAdapter(
    onItemClick: (Topic) -> Unit
) : ListAdapter<ItemModel, RecyclerView.ViewHolder>(TopicChipDiffCallback) {

    val onItemClick: (Topic) -> Unit = onItemClick

    object TopicChipDiffCallback : DiffUtil.ItemCallback<ItemModel>() {
        override fun areItemsTheSame(oldItem: ItemModel, newItem: ItemModel): Boolean {
            // Entries are matched by their topic's iconName, and any other ItemModel difference
            // only triggers a rebind of the same item.
            return oldItem.topic.iconName == newItem.topic.iconName
        }

        override fun areContentsTheSame(oldItem: ItemModel, newItem: ItemModel): Boolean {
            return oldItem == newItem
        }
    }

    class TopicChipViewHolder(
        view: View,
        val context: Context,
        val onClick: (Topic) -> Unit
    ) : RecyclerView.ViewHolder(view) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chipHolder = holder as TopicChipViewHolder

        with(getItem(position)) {
            // If the inflated root is not a Chip, every chip update below is skipped without an
            // error.
            val chip = holder.itemView as? Chip
            val topic = this.topic
            chip?.text = topic.name
            // getIdentifier returns 0 when no drawable has that name, and takeIf turns that into
            // null so the chip shows no icon.
            chip?.chipIcon = holder.context.resources.getIdentifier(topic.iconName, "drawable", holder.context.packageName)
                .takeIf { it != 0 }?.let { ContextCompat.getDrawable(holder.context, it) }
            chip?.setOnClickListener(MultiActionClickListener(1, chipHolder, this))

            // Both branches set a colour, so a recycled chip never keeps the stroke of its
            // previous entry.
            if (isSelected) {
                chip?.setChipStrokeColorResource(R.color.Main)
            } else {
                chip?.setChipStrokeColorResource(R.color.SecondaryBackground)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ai_tool_suggestion_chip, parent, false)
        return TopicChipViewHolder(itemView, parent.context, onItemClick)
    }
}
