/*
 * Serves as one click listener for many screens, where action picks the behaviour and target is
 * cast to the type that branch expects. Actions 1 to 9 cover password visibility, the chat
 * microphone, opening the store page, the paywall purchase, the chat history paywall, starting a
 * new chat, opening an idea topic, aborting a response and speech input. Any other number treats
 * target as a WatchAdDialog. The companion helpers log a line and then start an activity, and they
 * do nothing when the intent is null.
 */
package app.click

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.speech.RecognizerIntent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.translation.TranslationActionAdapter
import app.injection.ChatMicClickCoroutine
import app.clicks.PasswordInput
import app.paywall.PaywallPurchaseFailure
import app.paywall.PaywallPurchaseSuccess
import app.subscription.PurchaseResultHandler
import app.translation.FirstUseCheck
import app.translation.jobs.UpdateSttFirstUse
import com.apphud.sdk.Apphud
import com.obrino.ChatActivity
import com.obrino.ForceUpdateActivity
import com.obrino.PaywallActivity
import com.obrino.R
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.fragments.IdeaFragment
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.util.dialog.watchad.WatchAdDialog
import com.safedk.android.utils.Logger
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The caller must pair target with the matching action, because a mismatched pair throws
 * ClassCastException at that branch's cast.
 */
class ViewClickListener(val target: Any, val action: Int) : View.OnClickListener {

    companion object {
        @JvmStatic
        fun startActivityFromContext(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when no activity
            // starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivityFromFragment(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            fragment.startActivity(intent)
        }
    }

    override fun onClick(view: View?) {
        // This empty map is passed to the tracker for events that have no parameters.
        val arg = emptyMap<String, String>()
        when(action) {
            1 -> {
                val input = target as PasswordInput
                val editText: EditText = input.editText ?: return
                // The cursor position is read before the swap and restored afterwards.
                // selectionEnd is -1 when there is no selection, and the >= 0 check skips
                // restoring in that case.
                val selection = editText.selectionEnd
                // A masked field becomes plain text through a null method, and any other state
                // becomes masked.
                if (editText.transformationMethod is PasswordTransformationMethod) {
                    editText.transformationMethod = null
                } else {
                    editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                if (selection >= 0) editText.setSelection(selection)
                input.refreshState()
            }
            2 -> {
                val activity = target as ChatActivity
                // The coroutine runs in the activity's lifecycleScope and is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    ChatMicClickCoroutine(activity)()
                }
            }
            3 -> {
                val activity = target as ForceUpdateActivity
                // If no app can handle the market details URI, startActivity throws and the empty
                // catch leaves the screen as it was.
                try {
                    val uri = Uri.parse("market://details?id=" + activity.packageName)
                    startActivityFromContext(activity, Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {}

            }
            4 -> {
                val activity = target as PaywallActivity
                val model = activity.viewModel
                model.eventTracker.track("Tap_On_Continue", arg)
                val state = model.uiState
                // Only the first selected plan is used, and with none selected the tap is only
                // tracked.
                val selected = state.value.plans.firstOrNull { it.isSelected }
                if (selected != null) {
                    // Show the purchase in progress before handing over to Apphud.
                    state.update { it.copy(isLoading = true) }
                    val offer = selected.plan
                    val productId = offer.name
                    val onSuccess = PaywallPurchaseSuccess(model)
                    val onFailure = PaywallPurchaseFailure(model)
                    val subscriptionManager = model.subscriptionManager
                    val offerToken = offer.offerId
                    subscriptionManager.analytics.track("SubscribeStart", subscriptionManager.paywallParams)
                    // The purchasable item is found by matching its name to the plan's name, and
                    // with no match no purchase starts.
                    val product = subscriptionManager.pendingItems.firstOrNull { it.name == productId }
                    if (product != null) {
                        // A matching item without productDetails is reported through onFailure
                        // with a string resource message, and the method returns before Apphud is
                        // called.
                        if (product.productDetails == null) {
                            val message = activity.getString(2131951985)
                            onFailure.invoke(message)
                            return
                        }
                        // The purchase result goes to PurchaseResultHandler, which holds both the
                        // success callback and the failure callback built above.
                        Apphud.purchase(
                            activity,
                            product,
                            offerToken,
                            block = PurchaseResultHandler(subscriptionManager, onSuccess, onFailure)
                        )
                    }
                }
            }
            5 -> {
                val activity = target as ChatHistoryActivity
                activity.subscriptionManager.conditionallyShowPaywall(activity, "ChatHistory", false, "ChatHistory")
            }
            6 -> {
                val fragment = target as HistoryFragment
                fragment.eventTracker.track("ChatHistory_NewChat", arg)
                // Each click starts a fresh ChatActivity from the fragment's host activity.
                startActivityFromFragment(fragment, Intent(fragment.activity, ChatActivity::class.java))
            }
            7 -> {
                val fragment = target as IdeaFragment
                // The topic and the trimmed message are copied from the current menu state, and
                // the template is cleared, before showAds runs.
                fragment.selectedTopic = fragment.menuViewModel.topics.value.selectedTopic
                fragment.selectedTemplate = null
                fragment.message = fragment.menuViewModel.topics.value.message.trim()
                fragment.eventTracker.track("ChatOpen", mapOf("topic" to "message"))
                fragment.showAds("home")
            }
            8 -> {
                val holder = target as TranslationActionAdapter.ActionViewHolder
                holder.eventTracker.track("Chat_ResponseAbort", arg)
                // The abort is tracked before the stop callback runs.
                holder.onStop.invoke()
            }
            9 -> {
                val fragment = target as TranslationFragment
                // Any throwable anywhere in this branch is swallowed by the empty catch at its
                // end.
                try {
                    val contextWrapper = fragment.activity
                    // isPermitted is null when the fragment has no activity, and the == true test
                    // then treats it as not granted.
                    val isPermitted = contextWrapper?.let {
                        ContextCompat.checkSelfPermission(
                            contextWrapper.baseContext,
                            Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                    }
                    
                    if (isPermitted == true) {
                        val viewModel = fragment.viewModel

                        // runBlocking waits for the first-use check on the calling thread, so its
                        // result is known before tracking.
                        val isFirstUse = runBlocking { FirstUseCheck(viewModel)() }

                        if (isFirstUse) {
                            fragment.eventTracker.track("STT_FirstUse", arg)
                            // The first-use update is launched in viewModelScope and is not
                            // awaited, and STT_Use is tracked either way.
                            viewModel.viewModelScope.launch {
                                UpdateSttFirstUse(viewModel)()
                            }
                        }
                        fragment.eventTracker.track("STT_Use", mapOf("feature" to "translator"))

                        // Launch the recognizer activity to get the speech input.
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        // The recognition language is the source language from the current UI
                        // state.
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE,
                            viewModel.mutableUiState.value.sourceLanguage.languageCode
                        )

                        // getString needs an attached context, so without one the intent carries
                        // no prompt.
                        if (fragment.context != null) {
                            val promptText = fragment.getString(R.string.speech_prompt)
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText)
                        }
                        intent.putExtra("android.speech.extra.ENABLE_LANGUAGE_DETECTION", true)
                        intent.putExtra(
                            "android.speech.extra.EXTRA_ENABLE_LANGUAGE_SWITCH",
                            "high_precision"
                        )
                        // Each language's code becomes one allowed switch language; two languages
                        // with codes "en" and "de" give ["en", "de"].
                        val codes = viewModel.mutableUiState.value.languages.map { (it.languageCode) }
                        intent.putExtra(
                            "android.speech.extra.EXTRA_LANGUAGE_SWITCH_ALLOWED_LANGUAGES",
                            codes.toTypedArray()
                        )

                        // The recognizer's result arrives through the callback registered for
                        // filePickerLauncher.
                        fragment.filePickerLauncher.launch(intent)
                    } else {
                        val activity = fragment.activity
                        if (activity != null) {
                            // The grant result comes back through the activity's permission
                            // callback with request code 100, and a detached fragment requests
                            // nothing.
                            ActivityCompat.requestPermissions(activity, arrayOf(
                                Manifest.permission.RECORD_AUDIO
                            ), 100)
                        }
                    }
                } catch (ignored: Throwable) {}
            }
            else -> {
                // Every action outside 1 to 9 lands here.
                val dialog = target as WatchAdDialog
                // The watch-ad callback runs before the dialog is dismissed.
                dialog.onWatchAdAction.invoke()
                dialog.dismiss()
            }
        }
    }
}
