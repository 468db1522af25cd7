/*
 * Feeds a two-level list of topics where each outer item is itself a list of topics. Position 0
 * renders a header layout and every other position a content layout. Each content holder hosts a
 * nested RecyclerView whose TopicAdapter receives that row's list on bind. Taps leave through
 * IdeaAdapterListener: the header's views call onMoreClick and onRetryClick, and topic taps reach
 * onTopicClick through TopicClickHandler.
 */
package com.obrino.screen.menu.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.menu.flows.ItemsDiffCallback
import app.menu.flows.TopicAdapter
import model.Topic
import com.obrino.R

class IdeaAdapter(
    val listener: IdeaAdapterListener
) : ListAdapter<List<Topic>, RecyclerView.ViewHolder>(ItemsDiffCallback() as DiffUtil.ItemCallback<List<Topic>>) {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
    }

    /**
     * Only position 0 is the header and every later row is type 1, so a list of three items yields
     * types 0, 1, 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> VIEW_TYPE_HEADER
            else -> 1
        }
    }

    /**
     * Every holder, the header included, passes its row's topic list to its inner adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as IdeaViewHolder
        val items = getItem(position)

        itemHolder.innerAdapter.submitList(items)
    }

    /**
     * Types other than 0 and 1 throw, and getItemViewType returns only those two values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when(viewType) {
            VIEW_TYPE_HEADER -> {
                val layout = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.idea_item_header, parent, false)

                IdeaViewHolder(layout, viewType)
            }

            1 -> {
                val layout = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.idea_item_content, parent, false)

                IdeaViewHolder(layout, viewType)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }

        return viewHolder
    }

    inner class IdeaViewHolder(
        view: View,
        viewType: Int
    ) : RecyclerView.ViewHolder(view) {

        /**
         * A lookup returns null when the inflated layout lacks that view, and the init block skips
         * such views through the safe calls.
         */
        private val moreLayout: RelativeLayout? = itemView.findViewById(R.id.moreLayout)
        private val retryLayout: RelativeLayout? = itemView.findViewById(R.id.retryLayout)
        private val listViewItem: RecyclerView? = itemView.findViewById(R.id.listViewItem)

        /**
         * Built on first access: for content rows that happens in the init block, for the header
         * on its first bind.
         */
        val innerAdapter by lazy { TopicAdapter(TopicClickHandler(this@IdeaAdapter)) }

        init {
            when(viewType) {
                VIEW_TYPE_HEADER -> {
                    moreLayout?.setOnClickListener { listener.onMoreClick() }
                    retryLayout?.setOnClickListener { listener.onRetryClick() }
                }

                1 -> {
                    listViewItem?.run {
                        // Each content row lays out its topics in three columns.
                        layoutManager = GridLayoutManager(view.context, 3)
                        adapter = innerAdapter
                    }
                }
            }
        }
    }

    interface IdeaAdapterListener {
        fun onTopicClick(topic: Topic)
        fun onRetryClick()
        fun onMoreClick()
    }
}
