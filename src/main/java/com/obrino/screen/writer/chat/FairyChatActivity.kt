/*
 * Hosts the fairy-tale writer chat and swaps its three pages in the single fragment1_main
 * container, with every page sharing one FairyChatViewModel. On creation it starts observing the
 * remaining count and loads the chat named by the roomId extra. On a fresh start only, it shows a
 * first page. The top back button lets the shown chat fragment decide how to leave, while the
 * other back button closes the activity. UI state is collected while the activity is resumed.
 */
package com.obrino.screen.writer.chat

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obrino.R
import dagger.hilt.android.AndroidEntryPoint
import app.subscription.SubscriptionManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.BaseActivity
import m8.collectUiState
import m8.observeRemaining
import o7.FairyChatBinding
import analytics.EventTracker

@AndroidEntryPoint
class FairyChatActivity : BaseActivity() {

    private val viewModel: FairyChatViewModel by viewModels()
    private lateinit var binding: FairyChatBinding

    private lateinit var firstFragment: FirstChatFairyFragment
    lateinit var secondFragment: SecondChatFairyFragment
    private lateinit var thirdFragment: ThirdChatFairyFragment

    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FairyChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This runs in the activity's scope, so it ends with this activity and the next onCreate
        // starts it again.
        lifecycleScope.launch {
            viewModel.observeRemaining()
        }

        firstFragment = FirstChatFairyFragment()
        secondFragment = SecondChatFairyFragment()
        thirdFragment = ThirdChatFairyFragment()

        // A stored chat (from the history) opens in the chat page; a new one at the intro.
        val roomId = intent.getStringExtra("roomId")
        // After a configuration change this runs again but returns at once, because the retained
        // view model still holds its loadJob.
        viewModel.loadChat(roomId)
        // When the activity is recreated, savedInstanceState is non-null and the fragment manager
        // restores the page that was showing, so none is added here.
        if (savedInstanceState == null) showFragment(this, if (roomId != null) secondFragment else firstFragment)

        binding.backButtonTop.setOnClickListener {
            val current =
                supportFragmentManager.findFragmentById(R.id.fragment1_main) as? FairyChatFragment
            current?.requestExit()
        }

        binding.backButtonWithoutChat.setOnClickListener {
            finish()
        }

        binding.closeTimer.setOnClickListener {
            viewModel.cancelTimerCloseButton()
        }

        lifecycleScope.launchWhenResumed {
            viewModel.collectUiState(this@FairyChatActivity)
        }
    }

    companion object {

        /**
         * replace removes whatever the container holds. The transaction is not added to the back
         * stack, so system back does not return to the previous page.
         */
        fun showFragment(activity: FairyChatActivity, fragment: Fragment) {
            activity.supportFragmentManager.beginTransaction().replace(R.id.fragment1_main, fragment)
                .commit()
        }
    }
}
