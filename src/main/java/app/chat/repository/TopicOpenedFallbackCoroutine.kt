/*
 * Unlike the roomId overload, this reads the single topic_opened key shared by all rooms and
 * returns 0 when it is unset.
 */
package app.chat.repository

import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

suspend fun ChatRepository.getTopicOpened(): Int {
    val key = intPreferencesKey("topic_opened")
    val value = context.dataStore.data.map { it[key] }.firstOrNull()
    return value ?: 0
}
