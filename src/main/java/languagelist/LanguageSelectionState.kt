package languagelist

/**
 * State of the language picker: the progress flag and the rows shown.
 */
data class LanguageSelectionState(
    val isLoading: Boolean = false,
    val languages: List<ListItem> = emptyList(),
)
