/*
 * Displays chat templates in a RecyclerView, with DiffUtil working out list changes from template
 * ids and equality so only changed rows rebind.
 */
package app.injection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R
import model.ChatTemplate

class TemplateListAdapter : ListAdapter<ChatTemplate, TemplateListAdapter.TemplateViewHolder>(TemplateDiffCallback) {

    class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_quick_template_item, parent, false)
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val template = getItem(position)
        // A template whose id is empty or whitespace keeps its position in the list, but its row
        // is set to GONE; the name is written only when the inflated root view is a TextView.
        holder.itemView.visibility = if (template.id.isNotBlank()) View.VISIBLE else View.GONE
        (holder.itemView as? TextView)?.text = template.name
    }

    object TemplateDiffCallback : DiffUtil.ItemCallback<ChatTemplate>() {
        /**
         * Rows match by id, so two templates with blank ids count as the same row; their contents
         * are then compared with ChatTemplate's equals.
         */
        override fun areItemsTheSame(oldItem: ChatTemplate, newItem: ChatTemplate): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ChatTemplate, newItem: ChatTemplate): Boolean = oldItem == newItem
    }
}
