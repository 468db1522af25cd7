/*
 * Builds the language list state for the picker. In display mode loadLanguages filters the
 * repository's languages against a fixed code list. In voice mode it only raises shouldStartVoice
 * so the screen can ask the recognizer, whose codes come back through applySupportedLanguages.
 * Both paths share buildLanguageList.
 */
package com.obrino.screen.settings.language

import androidx.lifecycle.ViewModel
import e8.LanguageItem
import e8.SettingLanguageState
import f7.LanguageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class SettingLanguageViewModel(
    val repository: LanguageRepository
) : ViewModel() {

    lateinit var settingLanguageType: String

    val _state = MutableStateFlow(SettingLanguageState())

    val stateFlow = _state.asStateFlow()

    val supportedLanguages = listOf("en", "es", "fr", "de", "ru", "it")

    suspend fun loadLanguages() {
        if (settingLanguageType == "display") {
            val languages = buildLanguageList(supportedLanguages)
            _state.update { it.copy(languages = languages) }
        } else {
            // No list is built here, because the collector sends the broadcast and then clears
            // this flag.
            _state.update { it.copy(shouldStartVoice = true) }
        }
    }

    suspend fun applySupportedLanguages(languages: List<String>) {
        val items = buildLanguageList(languages)
        _state.update { it.copy(languages = items) }
    }

    private suspend fun buildLanguageList(list: List<String>): List<LanguageItem> {
        // The saved language is read on the IO dispatcher. When it is null, only an entry whose
        // code equals the fallback string is marked selected.
        val selectedLang = withContext(Dispatchers.IO) { repository.savedLanguage() } ?: LanguageRepository.DEVICE_LANGUAGE
        // Only the filtered entries are sorted by name, and defaultLanguages are appended after
        // them unfiltered. For the codes ["en","fr"], the result is the repository entries coded
        // en or fr in name order, followed by every default entry.
        return (repository.languages.filter { list.contains(it.code) }
            .sortedBy { it.name } + repository.defaultLanguages).map { language ->
            LanguageItem(
                code = language.code,
                position = language.position,
                name = language.name,
                selected = selectedLang == language.code
            )
        }
    }
}
