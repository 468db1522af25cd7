/*
 * Collects the user's stored settings behind suspend getters and setters, all kept in one
 * preferences DataStore file named "user". Reads mostly delegate to small query objects that build
 * their own keys, so each key string must match between a value's reader and its writer. Writes
 * run on Dispatchers.IO. Reads suspend until the store's first snapshot arrives. The context and
 * the chat service are internal so the helper classes in this package can reach them.
 */
package app.user.firstuse

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.service.ChatRedAIService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class UserRepository(
    internal val context: Context,
    val appScope: CoroutineScope,
    internal val chatRedAIService: ChatRedAIService
) {
    /**
     * Each UserRepository instance owns its own delegate for the "user" file. DataStore rejects
     * two active stores on one file in a process, so only one instance should exist.
     */
    internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user")

    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    suspend fun getDisplayNo(): Int = DisplayNoQuery(this).execute()
    suspend fun setDisplayNo(displayNo: Int) = withContext(Dispatchers.IO) { UpdateDisplayNo(this@UserRepository, displayNo).update() }
    suspend fun getAppLovinCountry(): String = AppLovinCountryQuery(this).execute()
    suspend fun updateAppLovinCountry(appLovinCountry: String) = withContext(Dispatchers.IO) { UpdateAppLovinCountry(this@UserRepository, appLovinCountry).update() }
    suspend fun saveReviewShown() = withContext(Dispatchers.IO) { SetLastReviewDialogShowAction(this@UserRepository)() }
    suspend fun isTranslatorFirstUse(): Boolean = TranslatorFirstUseAction(this)()
    suspend fun updateTranslatorFirstUse() = withContext(Dispatchers.IO) { UpdateTranslatorFirstUse(this@UserRepository).update() }
    suspend fun updateSttFirstUse() = withContext(Dispatchers.IO) { UpdateSttFirstUse(this@UserRepository).update() }
    suspend fun updateTtsFirstUse() = withContext(Dispatchers.IO) { UpdateTtsFirstUse(this@UserRepository).update() }
    suspend fun getSuccessMessageCount(): Int = getSuccessMessageRewardedAdsCount()
    suspend fun isFirstResponse(): Boolean = TranslationResponseReader(this).read()
    /**
     * After this, the stored translation_response flag reads false.
     */
    suspend fun setFirstResponseLogged() = withContext(Dispatchers.IO) { getDataStore(context).edit { it[booleanPreferencesKey("translation_response")] = false } }

    /** True on the translator's first use, which this call then stores as over. */
    suspend fun markFirstUse(): Boolean = isTranslatorFirstUse().also { if (it) updateTranslatorFirstUse() }
    suspend fun setRewardedAdsCount(count: Int) = withContext(Dispatchers.IO) { SetSuccessMessageRewardedAdsCountAction(this@UserRepository, count)() }

    suspend fun getSuccessMessageRewardedAdsCount(): Int{
        return withContext(Dispatchers.IO) {
            // A count that was never set reads as 0.
            context.dataStore.data.map { it[intPreferencesKey("rewarded_ads_success_message")] }.first() ?: 0
        }
    }
}
