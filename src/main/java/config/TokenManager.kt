/*
 * Holds a lazily loaded tokenizer and counts tokens with a fixed overhead added.
 */
package config

import com.knuddels.jtokkit.api.Encoding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenManager {
    @Volatile
    var tokenizer: Encoding? = null
    
    suspend fun load() {
        TokenInitTask(this).run()
    }

    suspend fun countTokens(text: String): Int {
        return withContext(Dispatchers.Default) {
            if (tokenizer == null) {
                withContext(Dispatchers.IO) {
                    TokenInitTask(this@TokenManager).run()
                }
            }
            
            runCatching {
                // The result is the text's count plus 4, so 10 tokens give 14. A still-null
                // tokenizer gives -1 + 4 = 3, and -1 comes only when counting throws.
                var count = tokenizer?.countTokens(text) ?: -1
                count += 3
                count + 1
            }.getOrDefault(-1)
        }
    }
}
