/*
 * Binds AiTasksUiState items to TextView chips in a ListAdapter. Each chip shows its category
 * name, takes its selected state from the item, and passes its item to onClick. DiffUtil treats
 * items with the same category id as one row.
 */
package tasks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R
import taskstate.AiTasksUiState

/**
 * The category chips of the AI tasks screen; the selected chip is shown selected.
 */
class CategoryAdapter(
    private val onClick: (AiTasksUiState.Item) -> Unit
) : ListAdapter<AiTasksUiState.Item, CategoryAdapter.ViewHolder>(DiffCallback) {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    object DiffCallback : DiffUtil.ItemCallback<AiTasksUiState.Item>() {
        override fun areItemsTheSame(oldItem: AiTasksUiState.Item, newItem: AiTasksUiState.Item) =
            oldItem.category.id == newItem.category.id

        /**
         * Uses data class equality, so a change to isSelected alone rebinds the chip and updates
         * its selected look.
         */
        override fun areContentsTheSame(oldItem: AiTasksUiState.Item, newItem: AiTasksUiState.Item) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_category, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.category.name
        holder.text.isSelected = item.isSelected
        // The listener is set on each bind, so it always captures the item now shown in that chip.
        holder.text.setOnClickListener { onClick(item) }
    }
}
