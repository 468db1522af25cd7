/*
 * Intro page of the writer chat. Both start buttons replace it with the activity's secondFragment,
 * and while resumed it collects fragment state from the shared view model.
 */
package com.obrino.screen.writer.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import m8.collectFragmentState
import o7.FirstFairyBinding

class FirstChatFairyFragment : Hilt_FirstChatFairyFragment() {

    private lateinit var binding: FirstFairyBinding
    /**
     * activityViewModels returns the same FairyChatViewModel instance the activity holds.
     */
    private val viewModel: FairyChatViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FirstFairyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.startChat.setOnClickListener {
            // These casts throw if the host is not a FairyChatActivity. Reusing secondFragment
            // keeps the single instance the activity created.
            FairyChatActivity.showFragment(
                activity as FairyChatActivity, (activity as FairyChatActivity).secondFragment
            )
        }
        binding.startChatButton.setOnClickListener {
            FairyChatActivity.showFragment(
                activity as FairyChatActivity, (activity as FairyChatActivity).secondFragment
            )
        }

        lifecycleScope.launchWhenResumed {
            viewModel.collectFragmentState(this@FirstChatFairyFragment)
        }
    }
}
