package translation

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One translation; pass id 0 when inserting so Room assigns the next key.
 */
@Entity(tableName = "translation")
data class TranslationHistory(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val chatId: String,
    val sourceLanguageCode: String,
    val targetLanguageCode: String,
    val sourceMessage: String,
    val targetMessage: String?,
    val createdAt: Long,
)
