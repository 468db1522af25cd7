/*
 * Shows Topic items from a ListAdapter, which diffs each submitted list on its own.
 * onCreateViewHolder inflates item_topic_grid and gives every holder the adapter's click lambda.
 * onBindViewHolder then fills the icon and label and attaches a click listener.
 */
package app.menu.flows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.injection.GenericClickListener
import model.Topic
import com.obrino.R

class TopicAdapter(
    onItemClick: (Topic) -> Unit
) : ListAdapter<Topic, RecyclerView.ViewHolder>(TopicDiffCallback) {

    val onItemClick: (Topic) -> Unit = onItemClick

    class TopicViewHolder(
        view: View,
        val onClick: (Topic) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.topicIcon)
        val labelView: TextView = view.findViewById(R.id.topicNameLabel)
    }

    object TopicDiffCallback : DiffUtil.ItemCallback<Topic>() {
        override fun areItemsTheSame(oldItem: Topic, newItem: Topic): Boolean {
            // Topics are matched by iconName, so two topics with the same icon name count as the
            // same item when lists are diffed.
            return oldItem.iconName == newItem.iconName
        }

        override fun areContentsTheSame(oldItem: Topic, newItem: Topic): Boolean {
            return oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates TopicViewHolder.
        val topicHolder = holder as TopicViewHolder
        with(topicHolder) {
            val item = getItem(position)

            // A new listener is built on every bind, so a recycled view holds the current item,
            // not the one it showed before.
            itemView.setOnClickListener(GenericClickListener(this, item, 2))

            // When iconRes is null the drawable is cleared, so a recycled cell does not keep the
            // previous topic's icon.
            item.iconRes?.let {
                iconView.setImageResource(it)
            } ?: iconView.setImageDrawable(null)
            labelView.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topic_grid, parent, false)
        return TopicViewHolder(itemView, onItemClick)
    }
}
