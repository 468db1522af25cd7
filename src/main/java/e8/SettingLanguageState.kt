package e8

/**
 * State of the language settings screen. shouldStartVoice asks the screen to query the speech
 * recognizer for its languages; the screen clears it once asked.
 */
data class SettingLanguageState(
    val languages: List<LanguageItem> = emptyList(),
    val shouldStartVoice: Boolean = false
)
