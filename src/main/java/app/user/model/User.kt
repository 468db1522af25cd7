package app.user.model

data class User(val username: String)
