/*
 * Forwards the adapter's speech request to speakItem in the view lifecycle scope, so the coroutine
 * is cancelled when the fragment's view is destroyed.
 */
package com.obrino.screen.translation.fragments

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class FragmentItemClickListener(private val fragment: TranslationFragment) : ChatAdapter.ItemClickListener {
    override fun onTextToSpeechItemClick(position: Int, message: String) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            speakItem(fragment, position, message)
        }
    }
}
