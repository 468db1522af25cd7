/*
 * On a tap, launches in the view model's scope. The code is saved on the IO dispatcher first; only
 * after the save returns is each row's selected flag recomputed.
 */
package com.obrino.screen.settings.language

import androidx.lifecycle.viewModelScope
import e8.LanguageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves the picked language and marks it as the selected row.
 */
internal class LanguageClickHandler(private val activity: SettingLanguageActivity) : (LanguageItem) -> Unit {
    override fun invoke(item: LanguageItem) {
        val viewModel = activity.viewModel
        viewModel.viewModelScope.launch {
            withContext(Dispatchers.IO) { viewModel.repository.saveLanguage(item.code) }
            // Rows whose code equals the tapped one are marked and all others cleared; if
            // saveLanguage throws, the coroutine ends before this and the selection stays
            // unchanged.
            viewModel._state.update { state ->
                state.copy(languages = state.languages.map { it.copy(selected = it.code == item.code) })
            }
        }
    }
}
