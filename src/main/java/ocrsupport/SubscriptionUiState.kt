package ocrsupport

/**
 * State of the OCR subscription dialog: the stored purchase once loaded, whether a purchase
 * completed, and a message shown once.
 */
data class SubscriptionUiState(
    val info: SubscriptionInfo? = null,
    val loading: Boolean = true,
    val completed: Boolean = false,
    val message: String = ""
)
