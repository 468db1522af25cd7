package languagelist

import app.ui.ActionIcon

/**
 * One row of the language picker: the language, whether it is the current choice, and its label.
 */
data class ListItem(
    val icon: ActionIcon,
    val isSelected: Boolean,
    val label: String,
)
