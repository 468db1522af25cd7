/*
 * Fetches version info on the IO dispatcher and publishes it into the consent view model's shared
 * state flow. It then logs a VersionChecked event with the timing and update flags. The state is
 * updated before tracking, so the screen gets the version without waiting on logging.
 */
package app.consent

import app.network.VersionInfo
import app.repository.FetchVersionFromRepository
import com.obrino.ObriNoApplication
import com.obrino.screen.consent.ConsentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class FetchVersionCoroutine(private val viewModel: ConsentViewModel) {
    private val state = viewModel._state

    suspend operator fun invoke() {
        // The timing covers only the repository fetch, since endTime is read before the state
        // update and the logging.
        val time = System.currentTimeMillis()
        val (versionInfo, isSuccess) = withContext(Dispatchers.IO) {
            FetchVersionFromRepository(viewModel.appRepository)()
        }
        val endTime = System.currentTimeMillis()
        this.state.update { it.copy(version = versionInfo) }
        withContext(Dispatchers.IO) {
            LogVersionChecked(
                this@FetchVersionCoroutine.viewModel,
                isSuccess,
                versionInfo,
                endTime,
                time
            )()
        }
    }

    private class LogVersionChecked(
        private val viewModel: ConsentViewModel,
        private val isSuccess: Boolean,
        private val versionInfo: VersionInfo,
        private val endTime: Long,
        private val startTime: Long
    ) {
        suspend operator fun invoke() {
            // The flags compare against the installed version code: latest 12, min 10 and current
            // 11 give hasUpdate true and updateRequired false, and a 1000 to 1300 fetch gives
            // processingTime 300.
            viewModel.eventTracker.track(
                "VersionChecked", mapOf(
                    "responseSuccess" to isSuccess.toString(),
                    "hasUpdate" to (versionInfo.latestVersion() > ObriNoApplication.CURRENT_VERSION_CODE).toString(),
                    "updateRequired" to (versionInfo.minVersion() > ObriNoApplication.CURRENT_VERSION_CODE).toString(),
                    "processingTime" to (endTime - startTime).toString()
                )
            )
        }
    }
}
