package model

/**
 * A plan row of the paywall and whether it is the chosen one.
 */
data class ItemHolder(
    val plan: Plan,
    val isSelected: Boolean
)
