package model

/**
 * State of the paywall screen. errorMessage is shown once and then cleared; navigateToMenu is set
 * after a purchase or restore that left an active subscription.
 */
data class PaywallState(
    val benefits: List<BenefitItem> = emptyList(),
    val plans: List<ItemHolder> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String = "",
    val navigateToMenu: Boolean = false,
    val autoScroll: Boolean = false
)
