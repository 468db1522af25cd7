package apimodel

/**
 * One message of a chat-completions request: its role ("system", "user", "assistant") and text.
 */
data class ApiMessage(val role: String, val content: String)
