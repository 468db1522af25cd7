package app.chat.repository

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit

/**
 * Сохраняет значение открытия темы для комнаты в DataStore
 */
suspend fun ChatRepository.saveTopicOpened(topic: String, value: Int) {
    val dataStore = ChatRepository.getStore(this, this.dataStore)
    dataStore.edit {
        // Each topic has its own key, so saving one topic never overwrites another.
        it[PreferencesKeys.intKey("topic_opened_room_$topic")] = value
    }
}
