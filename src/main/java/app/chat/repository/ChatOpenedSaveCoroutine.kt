/*
 * Writes the given integer under the chat_opened preference key and returns the preferences
 * snapshot that results from the edit.
 */
package app.chat.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

suspend fun ChatRepository.saveChatOpened(value: Int): Preferences {
    return context.dataStore.edit { it[intPreferencesKey("chat_opened")] = value }
}
