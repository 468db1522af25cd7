package config

class TokenInitTask(private val tokenManager: TokenManager) {
    suspend fun run() {
        runCatching {
            val tokenizer = w7.k()
            tokenManager.tokenizer = tokenizer.a(x7.d_2.GPT_3_5_TURBO)
            // The result is discarded. Exceptions are swallowed, and tokenizer stays null only if
            // setup throws before it is assigned.
            tokenManager.tokenizer?.a("Hello World")
        }
    }
}
