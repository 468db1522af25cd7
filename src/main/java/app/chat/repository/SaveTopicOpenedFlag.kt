package app.chat.repository

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit

/**
 * Сохраняет общее значение открытия темы в DataStore
 */
suspend fun ChatRepository.saveTopicOpened(value: Int) {
    val dataStore = context.dataStore
    dataStore.edit {
        // A single shared key, separate from the per-topic keys prefixed topic_opened_room_.
        it[intPreferencesKey("topic_opened")] = value
    }
}
