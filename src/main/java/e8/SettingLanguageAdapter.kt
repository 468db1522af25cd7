/*
 * Shows LanguageItem rows through a ListAdapter. Each submitted list is diffed with
 * LanguageDiffCallback, each holder looks up its views once and is rebound per position, and a tap
 * passes the bound item to the constructor's onClick.
 */
package e8

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R

/**
 * Language rows with a check mark on the selected one; a tap reports the row's item.
 */
class SettingLanguageAdapter(
    private val onClick: (LanguageItem) -> Unit
) : ListAdapter<LanguageItem, SettingLanguageAdapter.LanguageViewHolder>(LanguageDiffCallback) {

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.languageName)
        val check: ImageView = view.findViewById(R.id.languageCheck)
    }

    object LanguageDiffCallback : DiffUtil.ItemCallback<LanguageItem>() {
        /**
         * Rows count as the same language when their codes match, so an item whose name or
         * position changes keeps its row.
         */
        override fun areItemsTheSame(oldItem: LanguageItem, newItem: LanguageItem): Boolean = oldItem.code == newItem.code

        /**
         * Data-class equality, so a change to selected, position or name alone rebinds the row.
         */
        override fun areContentsTheSame(oldItem: LanguageItem, newItem: LanguageItem): Boolean = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_language, parent, false))

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        // INVISIBLE rather than GONE keeps the mark's space in the row whether it is shown or not.
        holder.check.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.isSelected = item.selected
        // The listener is replaced on every bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
