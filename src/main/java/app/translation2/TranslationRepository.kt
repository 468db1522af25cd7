/*
 * Reads the bundled language list and keeps language choices, a session room id and translation
 * history for the translation screens. Language lists come from the asset language_list.json,
 * filtered down to entries whose label string and flag drawable exist in the app package. Selected
 * language codes and the room id are string keys in the "translation" preferences DataStore, and
 * each read returns the value stored at that moment. History calls go straight to TranslationDao.
 * Every suspend method here moves its work onto Dispatchers.IO, so callers can invoke them from
 * the main thread.
 */
package app.translation2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.translation.jobs.HistoryEntry
import app.ui.ActionIcon
import com.obrino.R
import dao.TranslationDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject
import translation.TranslationHistory

class TranslationRepository(private val context: Context, private val translationDao: TranslationDao) {

    /**
     * All the key reads and writes below go through this one preferences store named
     * "translation"; a key that was never written reads as null.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "translation")

    // Funciones de idioma
    private fun readLanguageList(context: Context): JSONArray {
        // The whole asset is read into one buffer sized by available() and decoded as UTF-8; an
        // IOException is printed and leaves json null.
        val json: String? = try {
            val inputStream: InputStream = context.assets.open("language_list.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, charset = Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
        return JSONArray(json)
    }

    // Solo se incluyen los idiomas cuyos recursos de etiqueta y bandera existen
    suspend fun getSourceLanguageCodeList(): List<ActionIcon> = withContext(Dispatchers.IO) {
        val languageList: JSONArray = readLanguageList(context)
        val actionIconList: MutableList<ActionIcon> = mutableListOf()
        for (i in 0 until languageList.length()) {
            val jsonObject: JSONObject = languageList.getJSONObject(i)
            // Each array element must be an object with code, name, labelStringResource and
            // flagResource strings, since getString throws JSONException when one is missing.
            val code: String = jsonObject.getString("code")
            val name: String = jsonObject.getString("name")
            val labelStringResource: String = jsonObject.getString("labelStringResource")
            // The type is carried in the "drawable/" prefix, so this lookup passes null as the
            // type, while the label lookup passes "string" instead.
            val flagResource: String = "drawable/" + jsonObject.getString("flagResource")
            // getIdentifier returns 0 when no resource of that name exists, and the check below
            // relies on that. For example, flagResource "flag_usa" is looked up as
            // "drawable/flag_usa".
            val labelStringResourceId: Int = context.resources.getIdentifier(labelStringResource, "string", context.packageName)
            val flagResourceId: Int = context.resources.getIdentifier(flagResource, null, context.packageName)

            // An entry missing either resource is skipped silently, so the result can be shorter
            // than the JSON array, and empty if nothing matches.
            if (labelStringResourceId != 0 && flagResourceId != 0) {
                actionIconList.add(ActionIcon(code, name, labelStringResourceId, flagResourceId))
            }
        }
        actionIconList
    }

    /**
     * Builds the same list as getSourceLanguageCodeList from the same file, with the same filter
     * and in the file's order.
     */
    suspend fun getTargetLanguageCodeList(): List<ActionIcon> = withContext(Dispatchers.IO) {
        val languageList: JSONArray = readLanguageList(context)
        val actionIconList: MutableList<ActionIcon> = mutableListOf()
        for (i in 0 until languageList.length()) {
            val jsonObject: JSONObject = languageList.getJSONObject(i)
            val code: String = jsonObject.getString("code")
            val name: String = jsonObject.getString("name")
            val labelStringResource: String = jsonObject.getString("labelStringResource")
            val flagResource: String = "drawable/" + jsonObject.getString("flagResource")
            val labelStringResourceId: Int = context.resources.getIdentifier(labelStringResource, "string", context.packageName)
            val flagResourceId: Int = context.resources.getIdentifier(flagResource, null, context.packageName)

            if (labelStringResourceId != 0 && flagResourceId != 0) {
                actionIconList.add(ActionIcon(code, name, labelStringResourceId, flagResourceId))
            }
        }
        actionIconList
    }

    /**
     * Fixed English and Spanish entries built from compiled resource ids, so they need no name
     * lookup and do not depend on the JSON file.
     */
    companion object {
        // Funciones de idioma
        val englishLanguage: ActionIcon = ActionIcon(
            languageCode = "en",
            name = "English",
            labelStringResource = R.string.action_icon_label_english,
            flagResource = R.drawable.flag_usa
        )

        val spanishLanguage: ActionIcon = ActionIcon(
            languageCode = "es",
            name = "Spanish",
            labelStringResource = R.string.action_icon_label_spanish,
            flagResource = R.drawable.flag_guate
        )
    }

    // Control del selector de idioma de origen actual
    suspend fun getSelectedSourceLanguageCode(): String? = withContext(Dispatchers.IO) {
        // first() takes the store's current snapshot and stops collecting, so this returns once
        // rather than following later changes; null means no source language was ever saved.
        context.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("selected_source_language_code")]
        }.first()
    }


    // Control del selector de idioma de destino actual
    suspend fun getSelectedTargetLanguageCode(): String? = withContext(Dispatchers.IO) {
        // The same one-shot read for the target key, which stays null until saveLanguages or
        // persistLanguage writes it.
        context.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("selected_target_language_code")]
        }.first()
    }


    // Trabajar con la base de datos
    suspend fun loadHistory(): List<TranslationHistory> = withContext(Dispatchers.IO) {
        // Only the dispatcher is chosen here; row order and conflict handling come from
        // TranslationDao.
        translationDao.getAll()
    }


    suspend fun insertHistory(historyEntries: List<TranslationHistory>) = withContext(Dispatchers.IO) {
        translationDao.insert(historyEntries)
    }


    suspend fun deleteHistory(historyKeys: List<String>) = withContext(Dispatchers.IO) {
        translationDao.delete(historyKeys)
    }

    // Funciones para el control de la sala de la sesión
    suspend fun getTranslationRoomId(): String? = withContext(Dispatchers.IO) {
        // Null until createRoom has stored an id.
        context.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("translation_room_id")]
        }.first()
    }


    suspend fun createRoom(roomId: String) = withContext(Dispatchers.IO) {
        // Overwrites any earlier id, so only one room id is kept at a time.
        context.dataStore.edit { it[stringPreferencesKey("translation_room_id")] = roomId }
    }

    suspend fun saveLanguages(source: ActionIcon, target: ActionIcon) = withContext(Dispatchers.IO) {
        // Both codes are written in one edit transaction, so a reader sees either both new values
        // or neither.
        context.dataStore.edit {
            it[stringPreferencesKey("selected_source_language_code")] = source.languageCode
            it[stringPreferencesKey("selected_target_language_code")] = target.languageCode
        }
    }

    // "source_language" stores the source code; any other list type stores the target code.
    suspend fun persistLanguage(listType: String, languageCode: String) = withContext(Dispatchers.IO) {
        // For example, listType "target_language", or any value other than "source_language",
        // writes the target key.
        val key = if (listType == "source_language") "selected_source_language_code" else "selected_target_language_code"
        context.dataStore.edit { it[stringPreferencesKey(key)] = languageCode }
    }

    /**
     * Each entry's translation.chatId is passed to deleteHistory as its key; an empty list passes
     * an empty key list.
     */
    suspend fun deleteAll(entries: List<HistoryEntry>) = deleteHistory(entries.map { it.translation.chatId })

    // Fills in the translation of the latest stored text that still has none.
    suspend fun saveResult(sourceText: String, translatedText: String) = withContext(Dispatchers.IO) {
        // Takes the first row, in the order getAll returns, whose source text matches exactly and
        // whose target is still null; rows that already have a translation are left alone.
        val pending = translationDao.getAll().firstOrNull { it.sourceMessage == sourceText && it.targetMessage == null }
        if (pending != null) {
            // The updated copy is written back through insert. When no row matches, the translated
            // text is not stored.
            translationDao.insert(listOf(pending.copy(targetMessage = translatedText)))
        }
    }

}
