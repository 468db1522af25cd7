/*
 * Navigation and screen-action click handler shared across activities, fragments and adapters. The
 * type picks the branch, and target is cast to the class that branch expects, so a mismatch throws
 * ClassCastException on click. Several branches start another activity through
 * startActivityWithLog and then finish the current one. Others change view model state, track
 * analytics events or launch a coroutine in a view model's scope.
 */
package app.clicks

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.viewModelScope
import app.common.AnalyticsParams
import app.consent.SaveSkipConsentCoroutine
import app.coroutines.CoroutineBuilders
import app.injection.ActionListAdapter
import app.text.StringSliceUtils
import model.Topic
import app.translation.HistoryAdapter
import com.obrino.ConsentActivity
import com.obrino.HomeActivity
import com.obrino.MenuActivity
import com.obrino.OnboardingActivity
import com.obrino.SplashActivity
import com.obrino.screen.chathistory.ui.ChatHistoryActivity
import com.obrino.screen.menu.fragments.HomeFragment
import com.obrino.screen.menu.fragments.IdeaAdapter
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.screen.translation.fragments.TranslationHistoryFragment
import com.obrino.screen.translation.languageselection.LanguageSelectionActivity
import com.safedk.android.utils.Logger

class NavClickListener(
    @JvmField val target: Any,
    @JvmField val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any type outside 0–8, including negative values, falls to the last branch and is treated
        // as a TranslationHistoryFragment.
        when (type) {
            0 -> {
                (target as NavigationHost).navigateBack()
            }
            1 -> {
                val activity = target as ConsentActivity
                val viewModel = activity.viewModel
                // The consent save is launched but not awaited, so navigation below goes ahead
                // before it finishes.
                CoroutineBuilders.launch(
                    viewScope = viewModel.viewModelScope,
                    backgroundWorker = null,
                    coroutine = SaveSkipConsentCoroutine(viewModel = viewModel)
                )
                // Fails fast if the A/B values were never injected
                activity.consentNavigator

                val intent = Intent(activity, SplashActivity::class.java)
                intent.putExtra("skipVersionCheck", true)
                startActivityWithLog(activity, intent)
                // Finishing the activity removes it from the back stack, so Back does not return
                // to the consent screen.
                activity.finish()
            }
            2 -> {
                val holder = target as ActionListAdapter.ActionViewHolder
                holder.eventTracker.track("Chat_ResponseAbort", AnalyticsParams.DEFAULT)
                holder.onStop()
            }
            3 -> {
                val activity = target as HomeActivity
                // Takes a snapshot of the state at click time; later state changes do not affect
                // these fields.
                val state = activity.viewModel.state.value
                activity.selectedTopic = state.selectedTopic
                activity.selectedTemplate = null
                activity.pendingMessage = StringSliceUtils.trimText(state.message).toString()
                activity.eventTracker.track("Home_Generic", AnalyticsParams.DEFAULT)
                // With no adService, no ad is shown, but the fields above are still set and the
                // event is still tracked.
                activity.adService?.showAd("home")
            }
            4 -> {
                val activity = target as OnboardingActivity
                val intent = Intent(activity, MenuActivity::class.java)
                // isFirstOnboarding carries the activity's showOnboarding value to MenuActivity.
                intent.putExtra("isFirstOnboarding", activity.showOnboarding)
                startActivityWithLog(activity, intent)
                activity.finish()
            }
            5 -> {
                val activity = target as ChatHistoryActivity
                // Leaves selection mode: loading is turned off, the adapter's checkboxes are
                // hidden through its payload update, and the search is cleared.
                activity.viewModel.setLoading(false)
                activity.adapter.setShowChecklist(false)
                activity.binding.searchField.text.clear()
            }
            6 -> {
                val fragment = target as HomeFragment
                val currentList = fragment.menuAdapter.currentList
                // The second entry of the menu list must be a list, or this cast throws. Its first
                // element becomes the pending topic. For example, [x, [t1, t2]] gives t1, while a
                // list with fewer than two entries, or an empty second entry, gives null.
                val list = currentList.getOrNull(1) as List<*>?
                fragment.pendingTopic = list?.getOrNull(0) as Topic?

                fragment.eventTracker.track("ChatOpen", mapOf("topic" to "message"))
                fragment.eventTracker.track("ChatInput", AnalyticsParams.DEFAULT)
                fragment.showAds("home")
            }
            7 -> {
                val adapter = target as IdeaAdapter
                adapter.listener.onMoreClick()
            }
            8 -> {
                val fragment = target as TranslationFragment
                // The current source language code and the list type go to the selection screen.
                // Its answer comes back through the fragment's activityLauncher.
                val selectedLangCode = fragment.viewModel.mutableUiState.value.sourceLanguage.languageCode
                val intent = Intent(fragment.context, LanguageSelectionActivity::class.java)
                intent.putExtra("list_type", "source_language")
                intent.putExtra("selected_language", selectedLangCode)
                fragment.activityLauncher.launch(intent)
            }
            else -> {
                val fragment = target as TranslationHistoryFragment
                fragment.viewModel.setSelectionMode(false)
                val adapter: HistoryAdapter = fragment.chatAdapter
                // Works like ChatListAdapter.setShowChecklist: the flag is set first, then every
                // item is notified with the show_checklist_payload payload.
                adapter.checklistVisible = false
                adapter.notifyItemRangeChanged(0, adapter.itemCount, "show_checklist_payload")
            }
        }
    }

    companion object {
        /**
         * Logs a fixed message on every call, even when the intent is null. A null intent starts
         * nothing.
         */
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
