/*
 * Shows chat templates as text rows and reports clicks through the callback passed to the adapter,
 * which each TopicViewHolder keeps. Rows are diffed by template id for identity and by equality
 * for content.
 */
package app.menu.flows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R
import model.ChatTemplate

internal class TopicListAdapter(
    private val onTopicClick: (ChatTemplate) -> Unit,
) : ListAdapter<ChatTemplate, TopicViewHolder>(TopicDiffCallback) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TopicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.topic_row_item_layout, parent, false)
        return TopicViewHolder(view, onTopicClick)
    }

    override fun onBindViewHolder(
        holder: TopicViewHolder,
        position: Int
    ) {
        val topic = getItem(position)
        // The listener is set again on every bind, so a recycled holder reports the template now
        // at its position.
        holder.itemView.setOnClickListener { holder.onClick(topic) }
        holder.textView.text = topic.name
    }

    object TopicDiffCallback : DiffUtil.ItemCallback<ChatTemplate>() {
        override fun areItemsTheSame(
            oldItem: ChatTemplate,
            newItem: ChatTemplate
        ): Boolean {
            // The same id means the same row, so a template whose fields changed is updated in
            // place rather than replaced.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ChatTemplate,
            newItem: ChatTemplate
        ): Boolean {
            return oldItem == newItem
        }
    }


}

internal class TopicViewHolder(
    view: View,
    val onClick: (ChatTemplate) -> Unit
) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder, so the row layout must contain templateText.
     */
    val textView: TextView = view.findViewById(R.id.templateText)

    companion object {
        const val VIEW_TYPE = 0
    }
}
