/*
 * Shows AiTask rows from the item_task layout in a ListAdapter. Each holder finds its name,
 * description and lock views once, at creation. DiffUtil treats tasks with the same id as one row
 * and rebinds that row when any field differs. A click on a row passes its task to onClick.
 */
package tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R
import com.obrino.data.profile.model.AiTask

/**
 * The tasks of one section: name and description; a premium task shows its lock.
 */
class TaskAdapter(
    private val onClick: (AiTask) -> Unit
) : ListAdapter<AiTask, TaskAdapter.ViewHolder>(DiffCallback) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.taskName)
        val description: TextView = view.findViewById(R.id.taskDescription)
        val lock: View = view.findViewById(R.id.taskLock)
    }

    object DiffCallback : DiffUtil.ItemCallback<AiTask>() {
        override fun areItemsTheSame(oldItem: AiTask, newItem: AiTask) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: AiTask, newItem: AiTask) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = getItem(position)
        holder.name.text = task.name
        holder.description.text = task.description
        // GONE rather than INVISIBLE, so the lock takes no layout space on a free task's row.
        holder.lock.visibility = if (task.isPremium) View.VISIBLE else View.GONE
        // The listener is set on each bind, so a recycled row reports the task it now shows.
        holder.itemView.setOnClickListener { onClick(task) }
    }
}
