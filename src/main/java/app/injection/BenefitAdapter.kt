/*
 * Shows BenefitItem rows in a RecyclerView. ListAdapter diffs each submitted list through
 * BenefitDiffCallback on a background thread, onCreateViewHolder inflates item_benefit for a new
 * row, and onBindViewHolder fills the icon, title and caption from the item. Title and caption are
 * resolved through the row view's context.
 */
package app.injection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrino.R
import model.BenefitItem

class BenefitAdapter : ListAdapter<BenefitItem, BenefitAdapter.BenefitViewHolder>(BenefitDiffCallback) {

    class BenefitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.benefitIcon)
        val title: TextView = view.findViewById(R.id.titleText)
        val caption: TextView = view.findViewById(R.id.captionText)
    }

    /**
     * Rows are matched by id, so an item that keeps its id but changes other fields is rebound in
     * place instead of being removed and inserted again. Content is compared with BenefitItem's
     * equals.
     */
    object BenefitDiffCallback : DiffUtil.ItemCallback<BenefitItem>() {
        override fun areItemsTheSame(oldItem: BenefitItem, newItem: BenefitItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BenefitItem, newItem: BenefitItem): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_benefit, parent, false)
        return BenefitViewHolder(view)
    }

    /**
     * Holders are recycled, so the caption's visibility is set on every bind in both directions.
     * Otherwise a row that once hid an empty caption would stay hidden when it is reused for an
     * item that has text.
     */
    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        val item = getItem(position)

        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title(holder.itemView.context)

        val caption = item.description(holder.itemView.context)
        holder.caption.apply {
            text = caption
            // The caption line is hidden when there is nothing to show
            visibility = if (caption.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
