package d8

import model.Plan

/**
 * State of the settings screen. product is the plan the subscription banner advertises; the two
 * messages are the outcome of a restore, shown once and then cleared.
 */
data class SettingsState(
    val isPremium: Boolean = false,
    val isLoading: Boolean = true,
    val product: Plan? = null,
    val successMessage: String = "",
    val errorMessage: String = "",
    val showErrorAndExit: Boolean = false
)
