package app.user.model

/**
 * The signed-in user as stored in the "user" DataStore (JSON with a username).
 */
data class User(val username: String)
