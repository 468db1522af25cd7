/*
 * Lists chat templates by name and reports a tapped template to the onTopicClick callback given to
 * the adapter. Each holder keeps that callback, and ClickActionListener calls it with code 1.
 */
package app.injection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.ChatTemplate
import com.obrino.R

class TopicAdapter(
    private val onTopicClick: (ChatTemplate) -> Unit,
) : ListAdapter<ChatTemplate, TopicAdapter.TopicViewHolder>(TopicDiffCallback) {
    class TopicViewHolder(
        view: View,
        val onClick: (ChatTemplate) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = itemView.findViewById(R.id.templateText)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic: ChatTemplate = getItem(position)
        // The listener is replaced on every bind because a recycled holder may now show a
        // different template.
        holder.itemView.setOnClickListener(
            ClickActionListener(
                holder, topic, 1
            )
        )
        holder.titleText.text = topic.name
    }

    /**
     * viewType is ignored, so every row uses item_topic.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_topic, parent, false),
            onTopicClick
        )
    }

    /**
     * Templates are matched by id and rebound when ChatTemplate's equals reports any difference.
     */
    object TopicDiffCallback : DiffUtil.ItemCallback<ChatTemplate>() {
        override fun areItemsTheSame(oldItem: ChatTemplate, newItem: ChatTemplate): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ChatTemplate, newItem: ChatTemplate): Boolean {
            return oldItem == newItem
        }
    }
}
