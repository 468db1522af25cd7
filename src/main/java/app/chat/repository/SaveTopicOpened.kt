package app.chat.repository

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit

/**
 * Сохраняет значение открытия темы для комнаты в DataStore
 */
suspend fun ChatRepository.saveTopicOpened(topic: String, value: Int) {
    val dataStore = context.dataStore
    dataStore.edit {
        // Each topic has its own key, so saving one topic never overwrites another.
        it[intPreferencesKey("topic_opened_room_$topic")] = value
    }
}
