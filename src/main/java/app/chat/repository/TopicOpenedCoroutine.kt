/*
 * Reads a per-room integer stored under topic_opened_room_ plus roomId, so room abc uses
 * topic_opened_room_abc, and returns 0 when it is absent.
 */
package app.chat.repository

import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

suspend fun ChatRepository.getTopicOpened(roomId: String): Int {
    val key = intPreferencesKey("topic_opened_room_$roomId")
    val value = context.dataStore.data.map { it[key] }.firstOrNull()
    return value ?: 0
}
