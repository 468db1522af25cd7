/*
 * Shows translation history in a RecyclerView as date headers mixed with entry rows, handed in as
 * a list of ChatUiState. The diff callback matches headers by title and entries by translation id.
 * When an entry changed only in isSelected, it sends a payload so only the checkbox is rebound and
 * the row is not redrawn. The adapter field checklistVisible is shared by all item holders and
 * read whenever a row is bound.
 */
package app.translation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HeaderHistoryBinding
import app.databinding.ItemHistoryBinding
import app.translation.jobs.HistoryEntry
import app.util.LanguageNames
import com.obrino.screen.translation.ChatUiState

class HistoryAdapter(
    private val onItemClick: (HistoryEntry) -> Unit
) : ListAdapter<ChatUiState, RecyclerView.ViewHolder>(HistoryDiffCallback()) {

    /**
     * Item holders read this on every bind or payload bind. Setting it does not redraw rows, so
     * visible rows change only when rebound or sent "show_checklist_payload".
     */
    var checklistVisible = false

    class HistoryDiffCallback : DiffUtil.ItemCallback<ChatUiState>() {
        override fun areItemsTheSame(oldItem: ChatUiState, newItem: ChatUiState): Boolean {
            return when {
                oldItem is ChatUiState.HeaderItem && newItem is ChatUiState.HeaderItem ->
                    oldItem.headerTitle == newItem.headerTitle
                oldItem is ChatUiState.HistoryItem && newItem is ChatUiState.HistoryItem ->
                    oldItem.history.translation.id == newItem.history.translation.id
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: ChatUiState, newItem: ChatUiState): Boolean {
            return when {
                oldItem is ChatUiState.HeaderItem && newItem is ChatUiState.HeaderItem ->
                    oldItem.headerTitle == newItem.headerTitle
                oldItem is ChatUiState.HistoryItem && newItem is ChatUiState.HistoryItem ->
                    oldItem.history == newItem.history
                else -> false
            }
        }

        /**
         * A non-null result makes RecyclerView call the three-argument onBindViewHolder with this
         * value in payloads.
         */
        override fun getChangePayload(oldItem: ChatUiState, newItem: ChatUiState): Any? {
            if (
                oldItem is ChatUiState.HistoryItem &&
                newItem is ChatUiState.HistoryItem &&
                oldItem.history.copy(isSelected = newItem.history.isSelected) == newItem.history
            ) {
                return "checklist_update_payload"
            }
            return null
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every subtype other than HeaderItem, not only HistoryItem, maps to the row layout.
        return when (getItem(position)) {
            is ChatUiState.HeaderItem -> VIEW_TYPE_HEADER
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val binding = HeaderHistoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            HeaderViewHolder(binding)
        } else {
            val itemBinding = ItemHistoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder(binding = itemBinding, onClickAction = onItemClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when {
            item is ChatUiState.HeaderItem -> (holder as HeaderViewHolder).bind(item.headerTitle)
            // Any other ChatUiState subtype is left unbound.
            item is ChatUiState.HistoryItem -> (holder as ItemViewHolder).bind(item.history)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (val item = getItem(position)) {
            is ChatUiState.HeaderItem -> {
                // With payloads, the base implementation falls back to the two-argument bind, so
                // headers always get a full bind.
                super.onBindViewHolder(holder, position, payloads)
            }

            is ChatUiState.HistoryItem -> {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads)
                } else {
                    // Several payloads can arrive together when more than one change is queued
                    // before a bind, so each one is applied. Unrecognised values are ignored.
                    payloads.forEach { payload ->
                        when (payload) {
                            "checklist_update_payload" ->
                                (holder as ItemViewHolder).bindChecklist(item.history)

                            "show_checklist_payload" ->
                                (holder as ItemViewHolder).setChecklistVisible(checklistVisible)
                        }
                    }
                }
            }
        }
    }

    class HeaderViewHolder(
        private val binding: HeaderHistoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String) {
            binding.title.text = title
        }
    }

    /**
     * Declared inner so that its binds can read the adapter's checklistVisible.
     */
    inner class ItemViewHolder(
        private val binding: ItemHistoryBinding,
        val onClickAction: (HistoryEntry) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(history: HistoryEntry) {
            // Recycled views keep their old checkbox visibility, so it is reset on every bind.
            setChecklistVisible(checklistVisible)
            binding.checkBox.isChecked = history.isSelected
            binding.sourceLanguage.text = LanguageNames.displayName(history.translation.sourceLanguageCode)
            binding.targetLanguage.text = LanguageNames.displayName(history.translation.targetLanguageCode)
            binding.sourceText.text = history.translation.sourceMessage
            binding.translatedText.text = history.translation.targetMessage

            // The listener is replaced on each bind so that a recycled view reports the entry now
            // shown rather than the previous one.
            binding.root.setOnClickListener {
                onClickAction(history)
            }
        }

        // Refreshes only the check state, its visibility and the click action
        fun bindChecklist(history: HistoryEntry) {
            binding.checkBox.isChecked = history.isSelected
            setChecklistVisible(checklistVisible)

            // The captured entry is replaced so that a click after a selection change passes the
            // entry with the new isSelected value.
            binding.root.setOnClickListener {
                onClickAction(history)
            }
        }

        fun setChecklistVisible(visible: Boolean = false) {
            // GONE rather than INVISIBLE, so the checkbox takes no space when hidden.
            binding.checkBox.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * getItemViewType and onCreateViewHolder compare against these values, so the two must
         * stay distinct.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
