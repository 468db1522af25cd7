/*
 * Writes a date to the preferences DataStore under the string key last_date, replacing any earlier
 * value.
 */
package app.chat.repository

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import java.time.LocalDate

/**
 * Сохраняет последнюю дату в DataStore
 */
suspend fun ChatRepository.saveLastDate(date: LocalDate) {
    val dataStore = context.dataStore
    dataStore.edit {
        // LocalDate.toString gives ISO-8601 yyyy-MM-dd text, which LocalDate.parse reads back.
        it[stringPreferencesKey("last_date")] = date.toString()
    }
}
