/*
 * Renders ResponseAction values as rows under the chat, each row holding both a Stop and a
 * Regenerate view. Binding shows at most one of them. A Regenerate tap is tracked as
 * Chat_ResponseRegenerate before onRegenerate runs, and the stop view's click goes to a
 * NavClickListener built on the holder.
 */
package app.injection

import analytics.EventTracker
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.clicks.NavClickListener
import chat.coroutines.ResponseAction
import com.obrino.R

/**
 * The action row under the chat: Stop while a reply is awaited, Regenerate after it, nothing for
 * None.
 */
class ActionListAdapter(
    private val eventTracker: EventTracker,
    private val onStop: () -> Unit,
    private val onRegenerate: () -> Unit,
) : ListAdapter<ResponseAction, ActionListAdapter.ActionViewHolder>(ActionDiffCallback) {

    /**
     * Actions are compared by equality for both identity and contents, so a changed action counts
     * as a new item and its row is replaced rather than rebound.
     */
    object ActionDiffCallback : DiffUtil.ItemCallback<ResponseAction>() {
        override fun areItemsTheSame(oldItem: ResponseAction, newItem: ResponseAction) = oldItem == newItem

        override fun areContentsTheSame(oldItem: ResponseAction, newItem: ResponseAction) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_action, parent, false)
        return ActionViewHolder(view, eventTracker, onStop, onRegenerate)
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        val item = getItem(position)
        // None hides the whole row, and Stop and Regenerate each show only their own view.
        holder.itemView.isVisible = item != ResponseAction.None
        holder.stopView.isVisible = item == ResponseAction.Stop
        holder.regenerateView.isVisible = item == ResponseAction.Regenerate
        holder.stopView.setOnClickListener(NavClickListener(holder, 2))
        holder.regenerateView.setOnClickListener {
            // The event is logged with no parameters before the callback, so it is recorded even
            // if onRegenerate throws.
            holder.eventTracker.track("Chat_ResponseRegenerate", emptyMap())
            holder.onRegenerate()
        }
    }

    class ActionViewHolder(
        view: View,
        val eventTracker: EventTracker,
        val onStop: () -> Unit,
        val onRegenerate: () -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        val stopView: View = itemView.findViewById(R.id.chatResponseLayout)
        val regenerateView: View = itemView.findViewById(R.id.chatRegenerationView)
    }
}
