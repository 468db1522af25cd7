/*
 * Reads the remaining message limit from DataStore once, and returns 0 when the key is missing or
 * no value is emitted.
 */
package app.chat.repository

import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

suspend fun ChatRepository.getRemainingMessageLimit(): Int {
    val key = intPreferencesKey("remaining_message_limit")
    val value = context.dataStore.data.map { it[key] }.firstOrNull() ?: 0
    return value
}
