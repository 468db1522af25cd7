package languagelist

import com.obrino.screen.translation.languageselection.LanguageSelectionActivity
import util.DebouncedTextWatcher

/**
 * Filters the language picker by the search text once typing pauses.
 */
class SearchTextHandler(
    private val activity: LanguageSelectionActivity,
) : DebouncedTextWatcher.Listener {
    override fun onTextSubmitted(text: String) {
        activity.viewModel.filterLanguages(text)
    }
}
