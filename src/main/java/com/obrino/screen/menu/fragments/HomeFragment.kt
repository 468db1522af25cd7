/*
 * Home screen fragment that builds its view binding by hand, shows topics in a vertical list, and
 * opens a translator or chat screen, sometimes after an ad. A tap calls showAds. If ads are
 * enabled it hands the action to adService; otherwise it calls openFeature directly.
 * onFeatureResult calls openFeature and sets featureSelected, which onResume reads along with
 * skipAdOnResume to decide whether to load the next ad. Every use of adService outside showAds
 * first checks that it is initialized.
 */
package com.obrino.screen.menu.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.obrino.ChatActivity
import com.obrino.R
import com.obrino.TranslationActivity
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject
import databinding.HomeBinding
import app.repository.AppRepository
import app.feature.FeatureListener
import app.feature.FeatureParams
import app.ads.AdService
import app.menu.flows.HomeConfigJob
import app.menu.flows.HomeObserverJob
import model.Topic
import analytics.EventTracker

// app home fragment
@AndroidEntryPoint
class HomeFragment: Hilt_HomeFragment(), FeatureListener {
    lateinit var binding: HomeBinding
    @Inject lateinit var eventTracker: EventTracker
    @Inject lateinit var appRepository: AppRepository
    lateinit var adService: AdService

    /**
     * Read only by the else branch of openFeature, and reset to null after every openFeature call,
     * so a topic is used at most once.
     */
    var pendingTopic: Topic? = null
    /**
     * Set after an ad result opens a feature; the next onResume loads a fresh ad and clears it.
     */
    private var featureSelected: Boolean = false
    val menuViewModel by activityViewModels<MenuSharedViewModel>()
    /**
     * Starts true so an onResume without a pending feature returns without consulting the
     * repository; set to false once the fragment's lifecycle reaches resumed.
     */
    var skipAdOnResume = true

    val menuAdapter: IdeaAdapter by lazy { IdeaAdapter(HomeTopicClickListener(this)) }
    /**
     * Sent as the "message" extra of both chat intents.
     */
    val initialMessage = ""
    val resultMap = HashMap<String, Int>()

    companion object {
        @JvmField
        val initialState = 0
    }

    // Called once the ad flow for a feature has finished
    override fun onFeatureResult(params: FeatureParams) {
        // Throws ClassCastException if params.feature is not a String.
        val feature = params.feature as String
        openFeature(feature)
        featureSelected = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each required child is looked up in turn, and id tracks the last lookup, so on failure
        // the exception names the first missing view.
        val view = inflater.inflate(R.layout.home, container, false)
        var id = R.id.textView
        val textView = ViewBindings.findChildViewById<TextView>(view, id)
        if (textView != null) {
            id = R.id.recyclerView
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, id)
            if (recyclerView != null) {
                id = R.id.relativeLayout
                // This view is only checked for presence; it is not passed to HomeBinding.
                if (ViewBindings.findChildViewById<RelativeLayout>(view, id) != null) {
                    id = R.id.layout
                    val layout = ViewBindings.findChildViewById<RelativeLayout>(view, id)
                    if (layout != null) {
                        // Assumes the root of R.layout.home is a ConstraintLayout; any other root
                        // throws ClassCastException.
                        val root = view as ConstraintLayout
                        binding = HomeBinding(root, textView, recyclerView, layout)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adService.isInitialized) adService.loader.listener = null
    }

    override fun onResume() {
        super.onResume()
        // Load the next ad after a feature was opened, otherwise only when ads are enabled
        viewLifecycleOwner.lifecycleScope.launch {
            // The first matching branch wins. A pending feature loads an ad even while
            // skipAdOnResume is true. Otherwise a true skip flag stops here, and an ad loads only
            // if the repository reports ads enabled.
            when {
                featureSelected && ::adService.isInitialized -> { featureSelected = false; adService.loadAd() }
                skipAdOnResume -> return@launch
                appRepository.isAdsEnableAfterFirstMessage() -> if (::adService.isInitialized) adService.loadAd()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observer jobs run in the view lifecycle scope, so they are cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            HomeObserverJob(this@HomeFragment).observe()
        }
        viewLifecycleOwner.lifecycleScope.launch { HomeConfigJob(this@HomeFragment).observe() }
        // Init views
        with(binding) {
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = menuAdapter
        }
        // Uses the fragment's lifecycle, not the view's, and waits until it is resumed.
        lifecycleScope.launchWhenResumed { skipAdOnResume = false }
        binding.textView.setOnClickListener { showAds("translator") }
        binding.layout.setOnClickListener()
        {
            showAds("grammar_correction")
        }
    }

    fun showAds(action: String) {
        lifecycleScope.launch {
            // When ads are enabled, openFeature is not called here; it runs later from
            // onFeatureResult.
            if (appRepository.isAdsEnableAfterFirstMessage()) adService.showAd(action)
            else openFeature(action)
        }
    }

    private fun openFeature(feature: String) {
        when (feature) {
            "translator" -> {
                eventTracker.track("Translate_Open", emptyMap())
                startActivity(Intent(activity, TranslationActivity::class.java))
            }
            "grammar_correction" -> {
                // Takes the first topic of the adapter's first row. If either list is empty, topic
                // is null and the topicId and templateId extras are null.
                val recyclerConfig = menuAdapter.currentList.getOrNull(0)
                val topic = recyclerConfig?.getOrNull(0)
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("roomId", UUID.randomUUID().toString())
                intent.putExtra("topicId", topic?.id)
                // A non-null but empty templates list makes get(0) throw.
                intent.putExtra("templateId", topic?.templates?.get(0)?.id)
                intent.putExtra("message", initialMessage)
                startActivity(intent)
            }
            else -> {
                // Any other feature name opens a chat only when pendingTopic is set; otherwise
                // nothing starts.
                pendingTopic?.let { topic ->
                    val intent = Intent(activity, ChatActivity::class.java)
                    intent.putExtra("roomId", UUID.randomUUID().toString())
                    intent.putExtra("topicId", topic.id)
                    intent.putExtra("message", initialMessage)
                    startActivity(intent)
                }
            }
        }
        pendingTopic = null
    }

}
