/*
 * State of the main screen: the user, or null when none is set.
 */
package main

import app.user.model.User

data class MainUiState(
    val user: User? = null,
)
