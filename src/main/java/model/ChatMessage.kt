package model

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * One chat line. In a request body only the OpenAI-style "role" and "content" are sent.
 */
data class ChatMessage(
    @Transient val id: String,
    @SerializedName("content")
    val text: String,
    @Transient val isUser: Boolean,
    @Transient val date: Date,
    @Transient val isComplete: Boolean
) {
    @SerializedName("role")
    val role: String = if (isUser) "user" else "assistant"

    constructor(role: String, content: String) : this(UUID.randomUUID().toString(), content, role == "user", Date(), true)
}
