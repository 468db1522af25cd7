/*
 * A suspend function object that stores the skip-consent choice through the view model's
 * repository, switching to the IO dispatcher.
 */
package app.consent

import app.repository.SaveSkipConsent
import com.obrino.screen.consent.ConsentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveSkipConsentCoroutine(private val viewModel: ConsentViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        withContext(Dispatchers.IO) { SaveSkipConsent(viewModel.appRepository)() }
    }
}
