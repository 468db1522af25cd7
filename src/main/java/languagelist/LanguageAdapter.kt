/*
 * Rows are diffed by language code and by full equality. Each bind sets the flag drawable, the
 * label and the mark, and installs a listener that hands that row's item to onClick.
 */
package languagelist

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
 * The language picker's rows: flag, label and a mark on the current choice. A tap hands the row
 * to onClick.
 */
class LanguageAdapter(
    private val onClick: (ListItem) -> Unit,
) : ListAdapter<ListItem, LanguageAdapter.LanguageViewHolder>(LanguageDiffCallback) {

    object LanguageDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Identity is the icon's languageCode, so rows with the same code count as one item to the
         * diff.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.icon.languageCode == newItem.icon.languageCode

        /**
         * Any change of label, icon or isSelected counts as a content change and rebinds the row.
         */
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transl_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = getItem(position)
        holder.flag.setImageResource(item.icon.flagResource)
        holder.label.text = item.label
        // GONE drops the mark's space on rows that are not the current choice.
        holder.selected.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        // Set again on every bind, so a recycled holder reports the item it now shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = view.findViewById(R.id.languageFlag)
        val label: TextView = view.findViewById(R.id.languageLabel)
        val selected: ImageView = view.findViewById(R.id.languageSelected)
    }
}
