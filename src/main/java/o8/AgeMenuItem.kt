package o8

import androidx.annotation.StringRes

/**
 * An age group the writer writes for; the selected one goes into the writer's prompt.
 */
data class AgeMenuItem(@StringRes val titleRes: Int, val isSelected: Boolean)
