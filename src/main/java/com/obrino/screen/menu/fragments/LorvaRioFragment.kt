package com.obrino.screen.menu.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ads.AdService
import app.lorvario.LorvaRio
import app.menu.flows.LorvaRioAdapter
import app.menu.flows.InitConfigCoroutine
import app.repository.AppRepository
import app.subscription.SubscriptionManager
import com.obrino.ChatActivity
import com.obrino.R
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import com.safedk.android.utils.Logger
import databinding.FragmentAiFriendBinding
import app.feature.FeatureListener
import app.feature.FeatureParams
import javax.inject.Inject
import kotlinx.coroutines.launch
import analytics.EventTracker
import app.menu.coroutines.loadLorvaRioList

class LorvaRioFragment: Hilt_LorvaRioFragment(), FeatureListener {

    private var binding: FragmentAiFriendBinding? = null
    @Inject
    lateinit var eventTracker: EventTracker
    @Inject
    lateinit var appRepository: AppRepository
    @Inject
    lateinit var subscriptionManager: SubscriptionManager

    var adController: AdService? = null

    var selectionPending: Boolean = false
    var skipOnce = true
    var aiProfile: LorvaRio? = null

    // Using a delegate ensures initialization happens only when first accessed.
    private val lorvaRioAdapter by lazy {
        LorvaRioAdapter(LorvaRioSelectionHandler(this))
    }

    private val sharedViewModel: MenuSharedViewModel by activityViewModels()


    /**
     * Sets selectionPending before leaving, so the next onResume loads the next ad if a controller
     * exists.
     */
    override fun onFeatureResult(params: FeatureParams) {
        selectionPending = true
        openChatActivity()
    }

    /**
     * Opens the ChatActivity for the selected AI profile.
     */
    fun openChatActivity() {
        val intent = Intent(context, ChatActivity::class.java).apply {
            // Sends an empty id when no profile has been selected.
            putExtra("aiProfileId", aiProfile?.id ?: "")
            putExtra("topicId", "ai_friends")
        }
        // A null intent would be logged and ignored rather than started.
        startActivitySafely(this, intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val root = inflater.inflate(R.layout.fragment_ai_friend, container, false)
        // Id of the first required view that is missing, used in the error message.
        var missingId = R.id.recyclerView
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.recyclerView)
        if (recyclerView != null) {
            missingId = R.id.modifyNameText
            val modifyNameText = ViewBindings.findChildViewById<TextView>(root, R.id.modifyNameText)
            if (modifyNameText != null) {
                // The layout root must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                val layout = root as ConstraintLayout
                // modifyNameText is only checked for presence; the binding does not keep it.
                binding = FragmentAiFriendBinding(layout, recyclerView)
                return layout
            }
        }
        throw NullPointerException(
            "Missing required view with ID: ".plus(root.resources.getResourceName(missingId))
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear the controller's listener reference.
        adController?.let { it.loader.listener = null }
    }

    override fun onResume() {
        super.onResume()
        // Tied to the view lifecycle, so this work is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {

            // A pending selection with a controller loads the next ad and skips the check below.
            // Without a controller it falls through to the skipOnce and repository checks.
            if (selectionPending) {
                val controller = adController
                if (controller != null) {
                    controller.loadAd()

                    return@launch
                }
            }

            if (skipOnce) return@launch

            // Otherwise the next ad is loaded only when the repository reports ads enabled after the
            // first message.
            val consent = appRepository.isAdsEnableAfterFirstMessage()
            if (consent) adController?.loadAd()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        viewLifecycleOwner.lifecycleScope.launch {
            InitConfigCoroutine(this@LorvaRioFragment).execute()
        }

        // Set up the RecyclerView.
        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = lorvaRioAdapter
        }
        // Uses the fragment's lifecycle, not the view's. Collection pauses whenever the fragment
        // is below RESUMED.
        lifecycleScope.launchWhenResumed {
            sharedViewModel.ideas.collect { ideasState ->
                lorvaRioAdapter.submitList(ideasState.list)
            }

        }

        lifecycleScope.launch {
            // Runs in the activity-scoped shared view model's scope, so the list load outlives
            // this fragment. It stops only when that view model is cleared.
            sharedViewModel.viewModelScope.launch {
                loadLorvaRioList(sharedViewModel)
            }
        }
    }

    companion object {
        const val defaultIndex = 0

        /**
         * Logs the call and starts the activity; a null intent is ignored.
         */
        @JvmStatic
        fun startActivitySafely(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            // The call is logged even when the intent is null and nothing starts.
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
