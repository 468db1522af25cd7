package model

import android.content.Context

/**
 * One benefit card of the paywall; title and description are resolved against a context when the
 * card is bound.
 */
data class BenefitItem(
    val id: String,
    val iconRes: Int,
    val title: (Context) -> String,
    val description: (Context) -> String
)
