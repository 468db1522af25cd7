/*
 * Holds the language list for the selection screen. loadLanguages fetches the source or target
 * codes on the IO dispatcher, builds labelled items and publishes them sorted by label.
 * filterLanguages then narrows that stored list without fetching again.
 */
package com.obrino.screen.translation.languageselection

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import languagelist.LanguageSelectionState
import languagelist.ListItem
import app.translation2.TranslationRepository
import analytics.EventTracker

class LanguageSelectionViewModel(
    internal val translationRepository: TranslationRepository,
    eventTracker: EventTracker,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LanguageSelectionState())
    val uiState: StateFlow<LanguageSelectionState> = _uiState.asStateFlow()

    /**
     * Unsorted items from the last load; empty until loadLanguages finishes, so filtering before
     * then yields an empty list.
     */
    internal var languages: List<ListItem> = emptyList()

    suspend fun loadLanguages(
        context: LanguageSelectionActivity,
        listType: String,
        selectedLanguage: String,
    ) {
        // Show progress
        _uiState.update {
            it.copy(isLoading = true)
        }
        // Get list of languages
        val list =
            if (listType == "source_language") {
                withContext(
                    Dispatchers.IO,
                ) {
                    translationRepository.getSourceLanguageCodeList()
                }
            } else {
                withContext(Dispatchers.IO) {
                    translationRepository.getTargetLanguageCodeList()
                }
            }
        // Record list
        languages =
            list.map {
                // The label is resolved through the activity, and an item is selected only when
                // its code equals selectedLanguage exactly.
                ListItem(it, it.languageCode == selectedLanguage, context.getString(it.labelStringResource))
            }
        // Hide progress
        _uiState.update {
            // isLoading is cleared in the same update that publishes the list, so collectors never
            // see it cleared alongside the old list.
            it.copy(
                isLoading = false,
                languages = languages.sortedWith(compareBy { item -> item.label }).toList(),
            )
        }
    }

    // Shows the languages whose label contains the query, ignoring case; a blank query shows all.
    fun filterLanguages(query: String) {
        // The query is trimmed before matching: " EN " matches the labels "English" and
        // "Slovenian".
        val matches = languages.filter { it.label.contains(query.trim(), ignoreCase = true) }
        _uiState.update { it.copy(languages = matches.sortedWith(compareBy { item -> item.label })) }
    }
}
