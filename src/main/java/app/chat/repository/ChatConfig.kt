package app.chat.repository

/**
 * The chat settings of the backend's config that the screen reads: TTL of the config in minutes
 * (-1 when it could not be fetched), the daily message limit and the token limits.
 */
data class ChatConfig(
    val configTTLMinutes: Int,
    val msgLimitPerDay: Int = 0,
    val maxTokensFree: Int = 0,
    val maxTokensPaid: Int = 0,
    val maxInputLength: Int = 0,
)
