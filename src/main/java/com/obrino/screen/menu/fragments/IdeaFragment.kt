/*
 * Lets the user pick a topic chip and a template or type a question, then opens ChatActivity,
 * either directly or after an ad. onCreateView builds the binding by hand and fails if any
 * required view is absent. onViewCreated wires the adapters and click listeners, each given this
 * fragment, and starts the IdeaConfigJob and IdeaObserverJob coroutines. selectedTopic,
 * selectedTemplate and message form shared state that handlers fill and openChatScreen consumes
 * and clears. showAds chooses between adService and an immediate openChatScreen. onResume reloads
 * ads depending on adPending and isFirstResume.
 */
package com.obrino.screen.menu.fragments

import app.ads.AdService
import analytics.EventTracker
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.click.ViewClickListener
import app.clicks.MultiClickListener
import com.obrino.ChatActivity
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import com.safedk.android.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentIdeaBinding
import app.feature.FeatureListener
import app.feature.FeatureParams
import app.menu.flows.IdeaConfigJob
import app.menu.flows.IdeaObserverJob
import app.menu.flows.TopicChipAdapter
import app.menu.flows.TopicListAdapter
import kotlinx.coroutines.launch
import app.repository.AppRepository
import model.ChatTemplate
import model.Topic
import java.util.UUID
import javax.inject.Inject
import com.obrino.R

@AndroidEntryPoint
class IdeaFragment : Hilt_IdeaFragment(), FeatureListener {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentIdeaBinding

    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var appRepository: AppRepository

    /**
     * openChatScreen reads these three and then resets them to null, null and "".
     */
    var selectedTopic: Topic? = null
    var selectedTemplate: ChatTemplate? = null
    var message = ""
    var adPending = false

    /**
     * lateinit; onDestroy and onResume check isInitialized before touching it.
     */
    lateinit var adService: AdService

    /**
     * The chat opens first. adPending is then set so the next onResume loads the next ad and
     * skips the first-resume check.
     */
    override fun onFeatureResult(params: FeatureParams) {
        openChatScreen()
        adPending = true
    }

    val viewModel: MenuSharedViewModel by activityViewModels()
    /**
     * Read by onResume: while true, a resume with no pending ad loads nothing.
     */
    var isFirstResume = true

    /**
     * Lazy, so each adapter is built on first use in onViewCreated and kept for the fragment's
     * lifetime.
     */
    val topicAdapter by lazy { TopicChipAdapter(CategoryClickHandler(this)) }
    internal val templateAdapter by lazy { TopicListAdapter(TemplateClickHandler(this)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_idea, container, false)
        // Id of the first required view that is missing, reported below
        var missingId = R.id.translationInput
        // Each lookup first sets missingId, so the exception names the first absent view; for
        // example, a missing ideaTemplateList reports that id.
        val btnOpen = ViewBindings.findChildViewById<TextView>(view, R.id.translationInput)
        if (btnOpen != null) {
            missingId = R.id.ideaAskLayout
            // ideaAskLayout is only checked for presence and is not passed to the binding.
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.ideaAskLayout) != null) {
                missingId = R.id.ideaTemplateList
                val rvIdea = ViewBindings.findChildViewById<RecyclerView>(view, R.id.ideaTemplateList)
                if (rvIdea != null) {
                    missingId = R.id.sendButton
                    val etQuestion = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.sendButton)
                    if (etQuestion != null) {
                        missingId = R.id.ideaTopicChips
                        val rvRecommend = ViewBindings.findChildViewById<RecyclerView>(view, R.id.ideaTopicChips)
                        if (rvRecommend != null) {
                            // The cast throws ClassCastException if the layout root is not a
                            // ConstraintLayout.
                            val root = view as ConstraintLayout
                            binding = FragmentIdeaBinding(root, btnOpen, rvIdea, etQuestion, rvRecommend)
                            return root
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach the ad listener from this fragment
        if (::adService.isInitialized) {
            adService.loader.listener = null
        }
    }

    override fun onResume() {
        super.onResume()
        // A pending ad takes priority and ends the job. Otherwise the first resume loads nothing,
        // and later resumes load the next ad only when ads are enabled after the first message.
        // If adService is not initialized, a pending ad falls through to those checks.
        viewLifecycleOwner.lifecycleScope.launch {
            if (adPending) {
                if (::adService.isInitialized) {
                    adService.loadAd()
                    return@launch
                }
            }
            if (isFirstResume) {
                return@launch
            }
            if (appRepository.isAdsEnableAfterFirstMessage()) {
                if (::adService.isInitialized) {
                    adService.loadAd()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for as long as the view lifecycle scope is active.
        viewLifecycleOwner.lifecycleScope.launch { IdeaConfigJob(this@IdeaFragment).observe() }
        // Topic chips scroll horizontally; templates below use a vertical list.
        binding.rvRecommend.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvRecommend.adapter = topicAdapter

        binding.rvIdea.layoutManager = LinearLayoutManager(context)
        binding.rvIdea.adapter = templateAdapter

        binding.btnOpen.setOnClickListener(ViewClickListener(this, 7))
        binding.etQuestion.setOnClickListener(MultiClickListener(this, 5))

        // launchWhenResumed runs on the fragment's own lifecycle and suspends the job while the
        // fragment is not resumed.
        lifecycleScope.launchWhenResumed { IdeaObserverJob(this@IdeaFragment).observe() }
    }

    /**
     * activityViewModels shares this MenuSharedViewModel with the other fragments of the same
     * activity.
     */
    val menuViewModel: MenuSharedViewModel get() = viewModel

    // Opens the chat screen with the current selection and question
    fun openChatScreen() {
        // A template or a non-blank message is needed to pass extras. For example, message "  "
        // with no template opens ChatActivity with no extras.
        if (selectedTemplate != null || message.isNotBlank()) {
            // Throws NullPointerException if a template or message is set while selectedTopic is
            // null.
            val topic = selectedTopic!!
            val text = message
            val intent = Intent(activity, ChatActivity::class.java)
            // Each chat started here gets a fresh random room id.
            intent.putExtra("roomId", UUID.randomUUID().toString())
            intent.putExtra("topicId", topic.id)
            // May be null when only a typed message is present.
            intent.putExtra("templateId", selectedTemplate?.id)
            intent.putExtra("message", text.trim())
            startActivityWithLog(this@IdeaFragment, intent)
        } else {
            startActivityWithLog(this@IdeaFragment, Intent(activity, ChatActivity::class.java))
        }
        // The reset runs on both branches, so the next open starts from an empty selection.
        selectedTopic = null
        selectedTemplate = null
        message = ""
    }

    fun showAds(placement: String) {
        // The fragment's lifecycleScope cancels this if the fragment is destroyed before the
        // repository answers.
        lifecycleScope.launch {
            val isEnableAfterFirstMessage = appRepository.isAdsEnableAfterFirstMessage()
            if (isEnableAfterFirstMessage) {
                // In this branch the chat is not opened here; only the ad for the placement is
                // shown.
                adService.showAd(placement)
            } else {
                openChatScreen()
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivityWithLog(fragment: Fragment, intent: Intent?) {
            // The log line is written even when intent is null, in which case no activity starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
