/*
 * Room data access for stored translations: reads newest first, inserts with replacement, and
 * deletes by chat id.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import translation.TranslationHistory

@Dao
interface TranslationDao {

    @Query("SELECT * FROM translation ORDER BY createdAt DESC")
    suspend fun getAll(): List<TranslationHistory>

    /**
     * A row that clashes with an existing key overwrites it instead of being duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(items: List<TranslationHistory>)

    @Query("DELETE FROM translation WHERE chatId in (:chatIds)")
    suspend fun delete(chatIds: List<String>)
}
