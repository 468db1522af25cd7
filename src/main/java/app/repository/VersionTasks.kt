/*
 * Thin wrappers that each forward one call to AppRepository and add no logic of their own. Two
 * take a CoroutineScope they ignore, to fit the suspend (CoroutineScope) -> T function type, while
 * the other two are called with no arguments through operator invoke; both version-info wrappers
 * reach the same fetchVersionInfo.
 */
package app.repository

import app.network.VersionInfo
import kotlinx.coroutines.CoroutineScope

class GetVersionTtl(private val repository: AppRepository) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int = repository.getVersionTtl()
}

class GetVersionInfo(private val repository: AppRepository) : suspend (CoroutineScope) -> Pair<VersionInfo, Boolean> {
    override suspend fun invoke(scope: CoroutineScope): Pair<VersionInfo, Boolean> = repository.fetchVersionInfo()
}

class FetchVersionFromRepository(private val repository: AppRepository) {
    suspend operator fun invoke(): Pair<VersionInfo, Boolean> = repository.fetchVersionInfo()
}

class SaveSkipConsent(private val repository: AppRepository) {
    suspend operator fun invoke() = repository.saveSkipConsent()
}
