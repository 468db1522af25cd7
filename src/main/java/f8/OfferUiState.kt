package f8

/**
 * State of the special offer screen. isTimerStopped and shouldStartTimer are one-shot requests to
 * the countdown, cleared by clearTimerRequests once handled.
 */
data class OfferUiState(
    val isLoading: Boolean = true,
    val offer: SpecialOffer? = null,
    val count: Int = 0,
    val errorMessage: String = "",
    val shouldClose: Boolean = false,
    val isTimerStopped: Boolean? = null,
    val shouldStartTimer: Boolean? = null
)
