package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One language of the translator: its code, English name, label string and flag drawable.
 */
data class ActionIcon(
    val languageCode: String,
    val name: String,
    @StringRes val labelStringResource: Int,
    @DrawableRes val flagResource: Int,
)
