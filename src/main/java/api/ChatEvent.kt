package api

/**
 * The outcome of one chat-completions call: the reply, a timeout or lost connection (retried),
 * or an error.
 */
sealed class ChatEvent {
    class Success(val data: model.ChatMessage?) : ChatEvent() {
        val message: model.ChatMessage get() = data!!
    }

    open class Timeout : ChatEvent()

    object Retry : Timeout()

    class Error(val code: Int, val text: String) : ChatEvent()
}
