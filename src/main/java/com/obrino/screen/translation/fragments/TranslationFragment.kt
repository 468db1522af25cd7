/*
 * Runs the translation chat screen. It binds its views by hand, wires input, language pickers and
 * text-to-speech to the activity-scoped TranslationViewModel, and shows chat, message and action
 * rows in one list. Message and token limits in mutableUiState drive a rewarded-ad path:
 * showRewardedAdsDialog either sends at once or opens WatchAdDialog. A paid-out AdSession reward
 * calls viewModel.onRewarded and then sendMessageAfterRewardedAds. The binding is assigned in
 * onCreateView and used from onViewCreated on. textToSpeech is created in onViewCreated and shut
 * down in onDestroyView.
 */
package com.obrino.screen.translation.fragments

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.obrino.screen.translation.languageselection.LanguageSelectionActivity
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.applovin.exoplayer2.a.SharedCallbacks
import com.applovin.exoplayer2.a.LanguagePickCallbacks
import com.obrino.screen.translation.TranslationViewModel
import com.obrino.util.dialog.watchad.WatchAdDialog
import dagger.hilt.android.AndroidEntryPoint
import app.injection.ClickHandler
import app.click.ViewClickListener
import app.clicks.MultiClickListener
import app.clicks.NavClickListener
import app.subscription.SubscriptionManager
import app.translation.AdCallbackAction
import app.translation.initModelCoroutine
import app.translation.InputTextWatcher
import app.translation.MessageAdapter
import app.translation.MessageLimitAdAction
import app.translation.observeStateCoroutine
import app.translation.TranslationActionAdapter
import app.translation.TtsInitListener
import app.translation.TtsProgressListener
import app.user.firstuse.SetSuccessMessageRewardedAdsCountAction
import app.user.firstuse.UserRepository
import databinding.FragmentTranslationBinding
import app.ads.AdSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Timer
import javax.inject.Inject
import app.model.ChatItem
import analytics.EventTracker
import com.obrino.R

@AndroidEntryPoint
class TranslationFragment : Hilt_TranslationFragment() {

    @Inject lateinit var eventTracker: EventTracker
    @Inject lateinit var subscriptionManager: SubscriptionManager
    @Inject lateinit var userRepository: UserRepository

    /**
     * The ViewModel is taken from the activity's store, so it outlives this fragment's view and is
     * shared with anything else in the same activity that asks for TranslationViewModel.
     */
    val viewModel: TranslationViewModel by createViewModelLazy(
        TranslationViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Index into chatAdapter.currentList that updateSameLanguageItems reads; it must point at an
     * existing item when that method runs.
     */
    var currentPosition = 0

    companion object {
        /**
         * Sends straight away only when no rewarded ad is loaded and neither limit is hit;
         * otherwise it shows the dialog. For example, tokensInput 120 against maxTokens 100 sets
         * tokenLimitExceeded, so the dialog appears even with zero loaded ads.
         */
        @JvmStatic
        suspend fun showRewardedAdsDialog(
            f: TranslationFragment,
            action: String
        ) {
            val state = f.viewModel.mutableUiState.value
            val tokenLimitExceeded = state.tokensInput > state.maxTokens
            val dailyLimitExceeded = state.remainingMessages <= 0
            val maxTokens = f.viewModel.chatLimit

            // A missing session, manager or loader counts as zero loaded ads, which takes the
            // direct-send path.
            if ((f.rewardedAdManager?.manager?.loader?.loadedAdCount() ?: 0) <= 0 &&
                !tokenLimitExceeded && !dailyLimitExceeded) {
                f.eventTracker.track("RewardedAdsChatLimit", emptyMap())
                f.sendMessageAfterRewardedAds(action)
                return
            }

            // The tier goes into the dialog's arguments beside the three limit values.
            val tier = f.subscriptionManager.checkSubscription()
            WatchAdDialog().apply {
                // Back press and outside taps cannot close the dialog, so it ends only through its
                // watch or dismiss actions.
                isCancelable = false
                arguments = bundleOf(
                    "tier" to tier,
                    "token_limit" to tokenLimitExceeded,
                    "token_max_value" to maxTokens,
                    "daily_limit_exceeded" to dailyLimitExceeded
                )
                // Both actions hold the fragment, and the watch action also holds the original
                // action string, so the dialog's outcome can resume the pending send or retry.
                onWatchAdAction = AdCallbackAction(f, action)
                onDismissAction = MessageLimitAdAction(this, f)
            }.show(f.parentFragmentManager, "watch_ad_dialog")
        }

        /**
         * Rebuilds every ChatItem and changes isSameLanguage only for items whose message id
         * matches the item at currentPosition. If items 0 and 2 share that id, both get the new
         * flag, and all others keep their own.
         */
        @JvmStatic
        fun updateSameLanguageItems(
            f: TranslationFragment,
            isSameLanguage: Boolean
        ) {
            // Throws IndexOutOfBoundsException when currentPosition is outside the current list,
            // including when the list is empty.
            val currentItem = f.chatAdapter.currentList[f.currentPosition]
            val updatedList = f.chatAdapter.currentList.map { item ->
                ChatItem(
                    isSameLanguage = if (currentItem.message.id == item.message.id) {
                        isSameLanguage
                    } else {
                        item.isSameLanguage
                    },
                    message = item.message
                )
            }
            // A new list is submitted instead of mutating items, so the adapter's diffing sees the
            // changed flags.
            f.chatAdapter.submitList(updatedList)
        }
    }

    /**
     * The Timer is created only on first access.
     */
    val timer by lazy { Timer() }
    var timerRunning = false
    var limitShown = false
    var adRequested = false
    /**
     * Stays null until onViewCreated builds the session.
     */
    var rewardedAdManager: AdSession? = null
    var isLoading = false
    var isPaused = false
    lateinit var textToSpeech: TextToSpeech
    lateinit var binding: FragmentTranslationBinding
    lateinit var filePickerLauncher: ActivityResultLauncher<Intent>
    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * fragment starts. LanguagePickCallbacks receives the picker's result.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        LanguagePickCallbacks(this)
    )

    /**
     * Built on first use, which is when concatAdapter is created in onViewCreated.
     */
    val chatAdapter by lazy {
        ChatAdapter(eventTracker, FragmentItemClickListener(this))
    }

    val secondaryAdapter by lazy { MessageAdapter() }
    val tertiaryAdapter by lazy {
        TranslationActionAdapter(eventTracker, ClearHistoryAction(this), LastUserChatResender(this))
    }
    /**
     * The list shows chat rows first, then MessageAdapter rows, then the action rows, in that
     * fixed order.
     */
    val concatAdapter by lazy {
        ConcatAdapter(chatAdapter, secondaryAdapter, tertiaryAdapter)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_translation, container, false)
        // Id of the view looked up last, reported when that view is missing
        var missingId = R.id.limitAdView
        // Each lookup leaves run early on a null result, so missingId still names the view that
        // failed. Only when every lookup succeeds is binding assigned and returned.
        run {
            val linearLayout = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.speechInputButton
            val optionsLayout = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.sourceLanguageButton
            val languageLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.swapLanguageButton
            val micLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.targetLanguageButton
            val attachLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.tokenCountText
            val counterText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.translationInput
            val inputText = ViewBindings.findChildViewById<EditText>(view, missingId) ?: return@run
            missingId = R.id.translationList
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, missingId) ?: return@run
            missingId = R.id.languageBar
            val secondLinearLayout = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.speechInputIcon
            // This lookup and the next two only confirm that the view exists. Their results are
            // not passed to the binding.
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.swapLanguageIcon
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.inputCardIcon
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.settingCardIcon
            val firstImage = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.settingBottomCardIcon
            val secondImage = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.inputLayout
            val innerLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.inputCard
            val cardView = ViewBindings.findChildViewById<CardView>(view, missingId) ?: return@run
            missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: return@run
            missingId = R.id.sendButton
            val fileButton = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.emptyText
            val firstText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.sourceLanguageText
            val secondText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.targetLanguageText
            val thirdText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            // Arguments are positional, so their order must match FragmentTranslationBinding's
            // constructor. The local names do not follow the ids; for example, the sendButton view
            // is passed as fileButton.
            binding = FragmentTranslationBinding(
                view as ConstraintLayout,
                linearLayout, optionsLayout, languageLayout, micLayout,
                attachLayout, counterText, inputText, recyclerView, secondLinearLayout,
                firstImage, secondImage, innerLayout, cardView, progressBar,
                fileButton, firstText, secondText, thirdText
            )
            return binding.root
        }
        // Reached only after a failed lookup; the resource name of missingId makes the exception
        // readable.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        // Clears the ad manager's host reference before the fragment goes away.
        rewardedAdManager?.manager?.host = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Speech in progress is stopped before shutdown releases the engine. textToSpeech must
        // already be set by onViewCreated when this runs.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        textToSpeech.shutdown()
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200 && grantResults.isNotEmpty()) {
            val grantResult = grantResults[0]
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new engine is made for each view. TtsInitListener receives its initialization status
        // asynchronously.
        textToSpeech = TextToSpeech(activity, TtsInitListener(this))
        textToSpeech.setOnUtteranceProgressListener(TtsProgressListener(this))

        // Results from the launched activity go to SharedCallbacks.
        filePickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            SharedCallbacks(this)
        )

        binding.speechInputButton.setOnClickListener(ViewClickListener(this, 9))

        binding.recyclerView.apply {
            adapter = concatAdapter
            // With no item animator, list updates such as the same-language flag changes are drawn
            // without change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
        }

        binding.inputText.addTextChangedListener(InputTextWatcher(this))

        binding.swapLanguageButton.setOnClickListener(MultiClickListener(this, 7))

        binding.counterText.text = "0/0"

        binding.sendButton.setOnClickListener(ClickHandler(this, 6))

        eventTracker.track("Translator_UniqueLanguagePair", emptyMap())

        binding.sourceLanguageButton.setOnClickListener(NavClickListener(this, 8))

        eventTracker.track("Translator_UniqueLanguagePair", emptyMap())
        // The target-language control opens the picker for the target list.
        binding.targetLanguageButton.setOnClickListener {
            val intent = Intent(context, LanguageSelectionActivity::class.java)
            intent.putExtra("list_type", "target_language")
            // The current target code is sent so the picker knows the selection. The chosen
            // language returns through activityLauncher's LanguagePickCallbacks.
            intent.putExtra("selected_language", viewModel.mutableUiState.value.targetLanguage.languageCode)
            activityLauncher.launch(intent)
        }

        // launchWhenResumed suspends the observer while the fragment is not resumed and resumes it
        // afterwards.
        lifecycleScope.launchWhenResumed { observeStateCoroutine(this@TranslationFragment) }
        // Model setup runs in lifecycleScope and is cancelled when the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch { initModelCoroutine(this@TranslationFragment) }

        // A rewarded ad that pays out grants its messages, as in the chat, then goes on with the
        // action it was shown for.
        rewardedAdManager = AdSession(requireActivity()) { action ->
            lifecycleScope.launch {
                // The reward is applied first, so the granted messages are already counted when
                // sendMessageAfterRewardedAds checks remainingMessages.
                viewModel.onRewarded()
                sendMessageAfterRewardedAds(action)
            }
        }
    }

    /**
     * Instance shortcut to the companion version, so callers need only the action string.
     */
    suspend fun showRewardedAdsDialog(action: String): Unit = showRewardedAdsDialog(this, action)

    /**
     * Instance shortcut that uses this fragment's adapter and currentPosition.
     */
    fun updateSameLanguageItems(isSameLanguage: Boolean): Unit = updateSameLanguageItems(this, isSameLanguage)

    /**
     * Does nothing when no messages remain. Otherwise it bumps the stored success count, performs
     * the action and clears the input. An action other than "chat_retry" or "chat_send" only bumps
     * the count and clears the input.
     */
    fun sendMessageAfterRewardedAds(action: String) {
        if (viewModel.mutableUiState.value.remainingMessages <= 0) return

        lifecycleScope.launch(Dispatchers.IO) {
            // The new value is the stored count plus one; a stored 3 is written back as 4. This
            // runs in the background while the action below proceeds.
            val count = userRepository.getSuccessMessageRewardedAdsCount() + 1
            withContext(Dispatchers.IO) { SetSuccessMessageRewardedAdsCountAction(userRepository, count)() }
        }

        when (action) {
            "chat_retry" -> {
                // The last user message is retried. With no user message in the list, nothing is
                // sent and retryCount stays the same.
                viewModel.mutableUiState.value.messages.lastOrNull { it.isUser }?.let { lastErrorMessage ->
                    viewModel.retryCount++
                    viewModel.retryMessage(lastErrorMessage)
                }
            }
            "chat_send" -> {
                // The trimmed text is read from the UI state before the input field is cleared
                // below.
                val message = viewModel.mutableUiState.value.inputText.trim()
                viewModel.sendMessage(message)
            }
        }

        // The input is cleared for every action that gets past the remaining-message check.
        binding.inputText.text.clear()
    }

}
