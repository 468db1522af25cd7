/*
 * Records that the review prompt was shown by calling the activity helper's saveReviewShown on the
 * IO dispatcher, suspending the caller until it finishes.
 */
package app.injection

import com.obrino.TranslationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveReviewShownCoroutine(private val activity: TranslationActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        val userRepository = activity.helper
        withContext(Dispatchers.IO) {
            userRepository.saveReviewShown()
        }
    }
}
