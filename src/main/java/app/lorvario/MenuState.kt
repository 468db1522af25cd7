/*
 * Immutable holder of an optional user and a paid flag, defaulting to null and false.
 */
package app.lorvario

import app.user.model.User

data class MenuState(
    val user: User? = null,
    val isPaidVersion: Boolean = false,
)
