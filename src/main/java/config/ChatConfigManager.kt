/*
 * Keeps chat settings in a Preferences DataStore file named chat_config, with suspend setters and
 * getters that move to Dispatchers.IO. Each setter writes one typed key through an atomic edit,
 * and each getter reads one snapshot of the data flow, returning zero when the key is absent. Five
 * setters hand the value and this manager to a separate updater object and invoke it.
 */
package config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ChatConfigManager(internal val context: Context) {

    /**
     * The DataStore delegate is declared as a member extension, so each manager instance holds its
     * own delegate for the chat_config file.
     */
    private val Context.configStore: DataStore<Preferences> by preferencesDataStore(name = "chat_config")

    /**
     * Reads the store through this instance's delegate for the given context rather than the
     * stored field.
     */
    fun getDataStore(context: Context): DataStore<Preferences> = context.configStore

    suspend fun setAuth(auth :String){
        withContext(Dispatchers.IO){
            context.configStore.edit{prefs ->
                prefs[stringPreferencesKey("auth")] = auth
            }
        }
    }
    suspend fun setMaxSizeBytes(maxSizeBytes :Int){
        withContext(Dispatchers.IO){
            context.configStore.edit{prefs ->
                prefs[intPreferencesKey("maxSizeBytes")] = maxSizeBytes
            }
        }
    }
    suspend fun setMaxTokens(maxTokens :Int){
        withContext(Dispatchers.IO){
            context.configStore.edit{prefs ->
                prefs[intPreferencesKey("maxTokens")] = maxTokens
            }
        }
    }
    /**
     * Each of these builds an updater from this manager and the value, then calls its invoke
     * operator at once.
     */
    suspend fun setMaxWordCount(maxWordCount :Int) = MaxWordCountUpdater(this, maxWordCount)()
    suspend fun setMsgPerReward(msgPerReward :Int) = MsgPerRewardUpdater(this, msgPerReward)()
    suspend fun setProxyUrl(proxyUrl :String) = ProxyUrlUpdater(this, proxyUrl)()
    suspend fun setRequestTimeoutSeconds(requestTimeoutSeconds :Long) = RequestTimeoutUpdater(this, requestTimeoutSeconds)()
    suspend fun setRetryCount(retryCount :Int) = RetryCountUpdater(this, retryCount)()

    /**
     * Reads the same int key that setMaxTokens writes. A never-set value gives 0, so callers
     * cannot tell unset from zero.
     */
    suspend fun getLimit(): Int = withContext(Dispatchers.IO) {
        context.configStore.data
            .map { prefs -> prefs[intPreferencesKey("maxTokens")] }
            .first() ?: 0
    }


    // 读取每多少条消息奖励一次积分
    suspend fun getMsgPerReward(): Int = withContext(Dispatchers.IO) {
        context.configStore.data
            .map { prefs -> prefs[intPreferencesKey("msgPerReward")] }
            .first() ?: 0
    }


    // 读取请求超时设置（秒）
    suspend fun getRequestTimeoutSeconds(): Long=withContext(Dispatchers.IO){
        // This key is a long key, matching the Long type in setRequestTimeoutSeconds; reading it
        // with an int key would not find the value.
        context.configStore.data
            .map { prefs -> prefs[longPreferencesKey("requestTimeoutSeconds")] }
            .first() ?: 0L
    }


    // 读取重试次数设置
    suspend fun getRetryCount(): Int =withContext(Dispatchers.IO){
        context.configStore.data
            .map { prefs -> prefs[intPreferencesKey("retryCount")] }
            .first() ?: 0
    }

}
