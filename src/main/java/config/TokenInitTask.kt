/*
 * Loads the GPT-3.5-turbo encoding into the TokenManager and warms it with a sample count. Any
 * failure is swallowed, so tokenizer may stay null.
 */
package config

import com.knuddels.jtokkit.Encodings
import com.knuddels.jtokkit.api.ModelType

class TokenInitTask(private val tokenManager: TokenManager) {
    suspend fun run() {
        runCatching {
            val registry = Encodings.newDefaultEncodingRegistry()
            tokenManager.tokenizer = registry.getEncodingForModel(ModelType.GPT_3_5_TURBO)
            tokenManager.tokenizer?.countTokens("Hello World")
        }
    }
}
