/*
 * Handles a tap in the language list. It launches the save of the chosen language code in the view
 * model's scope, then returns list_type and that code as an OK result and finishes the activity.
 */
package com.obrino.screen.translation.languageselection

import android.content.Intent
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import languagelist.ListItem

/**
 * Saves selected language and returns to previous activity
 */
internal class LanguageItemClickHandler(
    private val activity: LanguageSelectionActivity,
) : (ListItem) -> Unit {
    override fun invoke(listItem: ListItem) {
        // Save new selection
        val viewModel = activity.viewModel
        val type = activity.listType
        val languageCode = listItem.icon.languageCode
        // The save is launched without waiting, so the result and finish below run before it
        // completes.
        viewModel.viewModelScope.launch {
            viewModel.translationRepository.persistLanguage(
                type,
                languageCode,
            )
        }
        // Return selected list item
        val resultIntent =
            Intent().apply {
                putExtra("list_type", activity.listType)
                putExtra("result", listItem.icon.languageCode)
            }
        activity.setResult(
            android.app.Activity.RESULT_OK,
            resultIntent,
        )
        // Close activity
        activity.finish()
    }
}
