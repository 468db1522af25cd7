package com.obrino.screen.writer.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.injection.ChatAdapter
import app.model.ChatItem
import com.obrino.R

/**
 * The writer chat: sends the typed text to the backend through the view model and lists the
 * messages and replies. Past the free limit, send opens the paywall instead.
 */
class SecondChatFairyFragment : Fragment(R.layout.second_fairy), FairyChatFragment {

    /**
     * Scoped to the host activity, so this is the same instance FairyChatActivity uses.
     */
    private val viewModel: FairyChatViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = requireActivity() as FairyChatActivity
        val adapter = ChatAdapter(host.eventTracker, true) { _, _ -> }
        val messages = view.findViewById<RecyclerView>(R.id.fairyMessages)
        messages.layoutManager = LinearLayoutManager(host)
        messages.adapter = adapter
        val input = view.findViewById<EditText>(R.id.fairyInput)
        val typing = view.findViewById<View>(R.id.fairyTyping)
        val error = view.findViewById<View>(R.id.fairyError)

        view.findViewById<View>(R.id.fairySend).setOnClickListener {
            if (viewModel.uiState.value.limitReached) {
                host.subscriptionManager.showPaywall(host, "FairyChat", false, "FairyChat")
            } else {
                viewModel.sendMessage(input.text.toString())
                input.text.clear()
            }
        }

        // Collects only while this fragment's view is resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect { state ->
                adapter.submitList(state.messages.map { ChatItem(false, it) }) {
                    if (state.messages.isNotEmpty()) messages.scrollToPosition(state.messages.size - 1)
                }
                typing.isVisible = state.isTyping
                error.isVisible = state.isError
            }
        }
    }

    /** Leaves the chat; its messages are already stored. */
    override fun requestExit() {
        activity?.finish()
    }
}
