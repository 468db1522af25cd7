package e8

/**
 * One row of the language settings list; selected marks the saved choice.
 */
data class LanguageItem(
    val code: String,
    val position: Int,
    val name: String,
    val selected: Boolean
)
