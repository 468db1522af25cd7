/*
 * Click handler shared by many screens. The type picks the action, and target is cast to the class
 * that action expects, so a mismatched type and target throw ClassCastException on click. Each
 * branch reads or changes state owned by its target, such as view models, fragment fields or
 * views.
 */
package app.clicks

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import app.common.AnalyticsParams
import app.coroutines.CoroutineBuilders
import app.menu.coroutines.deleteChats
import app.translation.TranslationActionAdapter
import app.translation.jobs.SwapLanguage
import com.obrino.ChatActivity
import com.obrino.MenuActivity
import com.obrino.PaywallActivity
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.fragments.IdeaFragment
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.util.dialog.watchad.WatchAdDialog
import kotlinx.coroutines.launch

class MultiClickListener(
    @JvmField val target: Any,
    @JvmField val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any type outside 0–7 falls to the last branch and is treated as a WatchAdDialog.
        when (type) {
            0 -> {
                val holder = target as SearchInputHolder
                // If the holder has no search field, the click does nothing, and onSearchCleared
                // is not called.
                val field = holder.searchField ?: return
                field.text?.clear()
                holder.onSearchCleared()
            }
            1 -> {
                val activity = target as ChatActivity
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard that is tied to the chat input's window.
                imm.hideSoftInputFromWindow(activity.chatInput.windowToken, 0)
            }
            2 -> {
                val activity = target as MenuActivity
                activity.showFragment(activity.historyFragment)
            }
            3 -> {
                val activity = target as PaywallActivity
                activity.closePaywall()
            }
            4 -> {
                val fragment = target as HistoryFragment
                val viewModel = fragment.sharedViewModel
                // The deletion runs in the view model's scope, so it continues even if the
                // fragment's view goes away. The search text is cleared at once, before the
                // deletion has finished.
                viewModel.viewModelScope.launch { deleteChats(viewModel) }
                fragment.binding.searchField.text.clear()
            }
            5 -> {
                val fragment = target as IdeaFragment
                // If no topic is selected, the fragment's fields stay as they were and no event is
                // tracked.
                val selectedTopic = fragment.menuViewModel.topics.value.selectedTopic ?: return
                fragment.selectedTopic = selectedTopic
                fragment.selectedTemplate = null
                fragment.eventTracker.track("ChatOpen", mapOf("topic" to "message"))

                // If the selected topic has a null id, no ad is shown.
                fragment.selectedTopic?.id?.let {
                    fragment.showAds(it)
                }
            }
            6 -> {
                val holder = target as TranslationActionAdapter.ActionViewHolder
                holder.eventTracker.track("Chat_ResponseRegenerate", AnalyticsParams.DEFAULT)
                holder.onRegenerate()
            }
            7 -> {
                val fragment = target as TranslationFragment
                val translationViewModel = fragment.viewModel
                // The language swap runs as a coroutine in the translation view model's scope.
                CoroutineBuilders.launch(
                    viewScope = translationViewModel.viewModelScope,
                    backgroundWorker = null,
                    coroutine = SwapLanguage(viewModel = translationViewModel)
                )
            }
            else -> {
                val dialog = target as WatchAdDialog
                dialog.dismiss()
            }
        }
    }
}
