/*
 * Request body of a chat call, serialized under "messages".
 */
package model

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    @SerializedName("messages")
    val messages: List<ChatMessage>
)
