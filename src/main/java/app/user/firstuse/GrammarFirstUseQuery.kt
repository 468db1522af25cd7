/*
 * Reads the GrammarFirstUse flag once from user preferences. An absent key counts as true, so
 * grammar stays a first use until something writes the flag.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.CoroutineScope

internal class GrammarFirstUseQuery(private val repository: UserRepository) : suspend (CoroutineScope) -> Boolean {
    /**
     * Lets the query run as a scope function. The scope is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = execute()
    suspend fun execute(): Boolean {
        return with(repository) { context.dataStore }.data.map { it[booleanPreferencesKey("GrammarFirstUse")] }
            .first() ?: true
    }
}
