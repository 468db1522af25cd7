/*
 * Diff callback for items that are whole lists, compared by equality for both identity and
 * contents, so a changed list counts as a new item.
 */
package app.menu.flows

import androidx.recyclerview.widget.DiffUtil

internal class ItemsDiffCallback : DiffUtil.ItemCallback<List<*>>() {

    override fun areItemsTheSame(
        oldItem: List<*>,
        newItem: List<*>
    ): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: List<*>,
        newItem: List<*>
    ): Boolean {
        return oldItem == newItem
    }

}
