/*
 * Shows LorvaRio entries in a RecyclerView, each with a colored name, description and cover image,
 * plus a badge and circular avatar when the entry is paid-locked. ListAdapter diffs submitted
 * lists through DiffCallback, and each bind sets every view, so recycled rows carry nothing over.
 * Taps go to a ClickActionListener built from the holder and the item.
 */
package app.menu.flows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.lorvario.LorvaRio
import app.injection.ClickActionListener
import app.util.CircleTransform
import com.obrino.R
import com.obrino.databinding.ItemLorvaRioBinding
import com.squareup.picasso.Picasso

class LorvaRioAdapter(
    private val onItemClick: (LorvaRio) -> Unit
) : ListAdapter<LorvaRio, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * Rows match by name alone, so two entries sharing a name count as one row whose contents are
     * then compared with equals.
     */
    object DiffCallback : DiffUtil.ItemCallback<LorvaRio>() {
        override fun areItemsTheSame(oldItem: LorvaRio, newItem: LorvaRio) = oldItem.name == newItem.name
        override fun areContentsTheSame(oldItem: LorvaRio, newItem: LorvaRio) = oldItem == newItem
    }

    /**
     * Keeps the inflated binding so onBindViewHolder fills views without lookups.
     */
    class ItemViewHolder(
        val binding: ItemLorvaRioBinding,
        val onClick: (LorvaRio) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(
            ItemLorvaRioBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            onItemClick
        )

    /**
     * The cast holds because onCreateViewHolder only creates ItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).binding.apply {

            val lorvaRio = getItem(position)
            val isPremium = lorvaRio.isPaidLocked
            name.text = lorvaRio.name

            name.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    lorvaRio.colorRes
                )
            )

            description.text = root.context.getString(lorvaRio.descriptionRes)

            try {
                Picasso.get()
                    .load(lorvaRio.coverDrawableRes)
                    .apply {
                        // Premium covers are cropped by CircleTransform; the rest load unchanged.
                        if (isPremium) {
                            transform(CircleTransform(root.context))
                        }
                    }
                    .into(avatar)
            } catch (_: OutOfMemoryError) {
                // La imagen no se cargará, pero al menos no crasheará la app.
            }

            // Both branches set both visibilities, because a recycled holder keeps the previous
            // item's state.
            if (isPremium) {
                premiumCard.visibility = View.VISIBLE
                premiumLayout.visibility = View.VISIBLE
                // Prefixes a symbol built from a code point; if building it throws, the plain
                // label is used.
                badgeText.text = runCatching {
                    "${String(Character.toChars(0x1F525))} ${root.context.getString(R.string.hot)}"
                }.getOrElse {
                    root.context.getString(R.string.hot)
                }
            } else {
                premiumCard.visibility = View.GONE
                premiumLayout.visibility = View.GONE
            }

            // A new listener on each bind, so a recycled row reports the item it now shows.
            root.setOnClickListener(
                ClickActionListener(
                    holder,
                    lorvaRio,
                    3
                )
            )
        }
    }
}
