/*
 * Ties a chat app's rooms, counters, config and API calls together. Rooms and messages go through
 * the DAOs, screen counters through the "chat" Preferences DataStore, and replies come from a
 * chat-completions endpoint over OkHttp. fetchChatConfig downloads a JSON config and writes its
 * settings into ChatConfigManager. sendChat and streamChat later read the timeout and the
 * "proxyUrl" key back from that manager, so their requests depend on what an earlier fetch stored.
 * proxyVersion is the only config value held in memory on the instance.
 */
package app.chat.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import api.ChatEvent
import apimodel.ApiMessage
import app.chat.model.ChatSession
import app.data.dao.ChatLocalSource
import app.data.dao.ChatRoomDao
import app.data.dao.NewChatDao
import app.data.entity.RoomEntity
import com.obrino.R
import config.ChatConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import model.ChatTemplate
import model.Topic
import okhttp3.MediaType.Companion.toMediaType
import app.remote.headers.HeaderInterceptor
import app.subscription.repository.SubscriptionRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class ChatRepository(
    val context: Context,
    private val configStore: ChatConfigManager,
    private val localSource: ChatLocalSource,
    val roomDao: ChatRoomDao,
    private val  configManager: ChatConfigManager,
    val chatDao: NewChatDao,
    private val subscriptionRepository: SubscriptionRepository,
) {
    /** The "chat" preferences file: remaining messages, dates and counters of the chat screen. */
    internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "chat")

    /** The topics a chat can be opened with; chats opened without a known topic use the first. */
    val defaultTopic = Topic("general", "general", "General", emptyList())
    /**
     * Four topics in all, defaultTopic first; only the two "old" entries carry an icon resource.
     */
    val topics: List<Topic> = listOf(
        defaultTopic,
        Topic(
            "grammar_correction", "grammar_correction", "Grammar correction",
            listOf(ChatTemplate("grammar_fix", "Fix my grammar", "Correct the grammar of this text: "))
        ),
        // The Home tab's tiles: its grid lists the "old" topics, its Grammar tile the "old_grammar" one.
        Topic("old_general", "old_general", "General", emptyList(), R.drawable.topic_ic_default),
        Topic(
            "old_grammar", "old_grammar", "Grammar check",
            listOf(ChatTemplate("old_grammar_fix", "Fix my grammar", "Correct the grammar of this text: ")), R.drawable.topic_ic_default
        ),
    )

    /**
     * Only the messages of the room are deleted through localSource; the room row in roomDao is
     * left in place.
     */
    suspend fun clearChats(roomId: String) {
        localSource.deleteByRoomId(roomId)
    }

    /**
     * Set by fetchChatConfig from "proxy.proxyVersion", and 0 when that object or key is missing.
     * It is never persisted, and a fetch that fails before that step keeps the previous value.
     */
    var proxyVersion: Int = 0
    /**
     * Inserts the row, then returns whatever getRoom gives for the same roomId, read on the IO
     * dispatcher.
     */
    suspend fun createRoom(roomId: String, topicId: String, name: String): ChatSession? {
        // createdAt and updatedAt come from two separate Date() calls, so they can differ by a
        // millisecond.
        val roomEntity = RoomEntity(
            id = 0, // Room 插入前可传 0
            roomId = roomId,
            topicId = topicId,
            name = name,
            createdAt = Date().time,
            updatedAt = Date().time
        )
        roomDao.insertRoom(roomEntity)

        // 返回新的 Room 对象
       return withContext(Dispatchers.IO) { getRoom(roomId) }

    }

    /**
     * Builds a new client on each call and writes each setting to configManager in turn. It
     * returns the TTL, the daily limit and the token caps, which are not stored. Any exception,
     * whether from the network, the JSON or a store write, is printed and gives ChatConfig(-1).
     * Settings written before the failure stay stored.
     */
    suspend fun fetchChatConfig(): ChatConfig {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(config.backendUrl("https://chat-config.example/chat_config.json"))
            .build()
        return try {
            withContext(Dispatchers.IO) { client.newCall(request).execute() }.use { response ->
                val body = withContext(Dispatchers.IO) { response.body?.string() } ?: ""
                // The opt readers return their default for missing keys instead of throwing. For
                // example, {"retryCount":2} stores a timeout of 30 and a retry count of 2, with 0
                // for the other numbers.
                val json = JSONObject(body)

                val history = json.optJSONObject("history")
                val proxy = json.optJSONObject("proxy")
                // A missing "auth" stores an empty string, replacing any earlier value.
                val auth = json.optString("auth", "")
                withContext(Dispatchers.IO) {
                    configManager.setAuth(auth)
                }
                var proxyUrl =
                    json.optString("proxyUrl", "")
                // 未配置代理地址时使用默认地址
                if (proxyUrl.isBlank()) proxyUrl =
                    config.backendUrl("https://free.churchless.tech/v1/chat/completions")
                withContext(Dispatchers.IO) {
                    configManager.setProxyUrl(proxyUrl)
                }

                // Only 0 or a missing key becomes 30. A negative value is stored as given; the
                // chat calls apply their own positive check when they read it back.
                val requestTimeoutSeconds = json.optLong("requestTimeoutSeconds", 0).let {
                    if (it == 0L) 30L else it
                }
                withContext(Dispatchers.IO) {
                    configManager.setRequestTimeoutSeconds(requestTimeoutSeconds)
                }

                val retryCount = json.optInt("retryCount", 0)
                withContext(Dispatchers.IO) {
                    configManager.setRetryCount(retryCount)
                }

                val msgPerReward = json.optInt("msgPerReward", 0)
                withContext(Dispatchers.IO) {
                    configManager.setMsgPerReward(msgPerReward)
                }

                // With no "history" object, both the word and byte limits are stored as 0.
                val wordMaxCount = history?.optInt("wordMaxCount", 0) ?: 0
                withContext(Dispatchers.IO) {
                    configManager.setMaxWordCount(wordMaxCount)
                }

                val sizeBytes = history?.optInt("sizeBytes", 0) ?: 0
                withContext(Dispatchers.IO) {
                    configManager.setMaxSizeBytes(sizeBytes)
                }

                // The token caps are only returned in ChatConfig, never written to configManager.
                val maxTokensFree = history?.optInt("maxTokensFree", 0) ?: 0
                val maxTokensPaid = history?.optInt("maxTokensPaid", 0) ?: 0

                proxyVersion = proxy?.optInt("proxyVersion", 0) ?: 0

                // The default of -1 matches the first argument of the failure result, so a missing
                // TTL and a failed fetch look the same in that field.
                val configTTLMinutes = json.optInt("configTTLMinutes", -1)
                val msgLimitPerDay = json.optInt("msgLimitPerDay", 0)
                val chatConfig = ChatConfig(configTTLMinutes, msgLimitPerDay, maxTokensFree = maxTokensFree, maxTokensPaid = maxTokensPaid)
                // This return leaves fetchChatConfig itself. Because use is inline with a finally,
                // the response is still closed.
                return chatConfig
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ChatConfig(-1)
        }

    }

    /**
     * First value of the DataStore flow, or 0 if the key was never written.
     */
    suspend fun getChatOpened(): Int {
        return context.dataStore.data.map { prefs ->
            prefs[intPreferencesKey("chat_opened")]
        }.first() ?: 0
    }

    /**
     * Empty string when no date has been stored.
     */
    suspend fun getLastDate(): String {

        return context.dataStore.data.map { prefs ->
            prefs[stringPreferencesKey("last_date")]
        }.first() ?: ""

    }

    suspend fun setRemainingMessageLimit(value: Int) {
        context.dataStore.edit { it[intPreferencesKey("remaining_message_limit")] = value }
    }

    /** The day's message counter and the time it was last counted, for the rewarded-ad check. */
    suspend fun getCount(): Int =
        context.dataStore.data.map { it[intPreferencesKey("message_count")] }.first() ?: 0

    /**
     * Overwrites the counter that getCount reads; any incrementing is left to the caller.
     */
    suspend fun setCount(count: Int) {
        context.dataStore.edit { it[intPreferencesKey("message_count")] = count }
    }

    /**
     * 0L until setLastAddTime has stored a time.
     */
    suspend fun getLastAddTime(): Long =
        context.dataStore.data.map { it[longPreferencesKey("last_add_time")] }.first() ?: 0L

    suspend fun setLastAddTime(time: Long) {
        context.dataStore.edit { it[longPreferencesKey("last_add_time")] = time }
    }

    /** The chat-completions URL that came with the backend's config. */
    private suspend fun proxyUrl(): String =
        configManager.getDataStore(context).data.map { it[stringPreferencesKey("proxyUrl")] }.first() ?: ""

    /**
     * The API client: posts the conversation to the chat-completions URL of the backend's config
     * and returns the reply. A timeout or lost connection gives Retry, any other failure Error.
     */
    suspend fun sendChat(messages: List<ApiMessage>): ChatEvent = withContext(Dispatchers.IO) {
        // A stored value of 0 or below falls back to 30 seconds; 45 stays 45.
        val timeout = configManager.getRequestTimeoutSeconds().takeIf { it > 0 } ?: 30L
        // callTimeout bounds the whole exchange, including reading the body, while readTimeout
        // bounds each read.
        val client = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor(context, subscriptionRepository))
            .callTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build()
        // Only role and content are sent for each message; no other request fields are set.
        val body = JSONObject().put("messages", JSONArray().apply {
            messages.forEach { put(JSONObject().put("role", it.role).put("content", it.content)) }
        })
        // Building the request is inside the try. An unusable stored URL, such as an empty one,
        // makes OkHttp throw IllegalArgumentException and yields Error with code 0.
        try {
            val request = Request.Builder()
                .url(proxyUrl())
                .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string() ?: ""
                // A non-2xx status returns Error with that code and the raw body text.
                if (!response.isSuccessful) return@withContext ChatEvent.Error(response.code, text)
                // Only the first choice is read. A missing key throws JSONException, which is not
                // an IOException and ends in the generic catch.
                val content = JSONObject(text).getJSONArray("choices").getJSONObject(0)
                    .getJSONObject("message").getString("content")
                // The last argument is true here; streamChat passes its finished flag in the same
                // position.
                ChatEvent.Success(model.ChatMessage(UUID.randomUUID().toString(), content, false, Date(), true))
            }
        } catch (e: IOException) {
            // Timeouts land here too, because OkHttp reports them as IOException subclasses.
            ChatEvent.Retry
        } catch (e: Exception) {
            ChatEvent.Error(0, e.toString())
        }
    }

    /**
     * The streamed form of the API client: posts the messages and the user's text with "stream"
     * set, and emits the reply so far after each chunk; the last emission is complete.
     */
    fun streamChat(
        topic: Topic,
        conversationId: String,
        text: String,
        messages: List<ApiMessage>,
        retryCount: Int,
        historyOffset: Int,
        historyLimit: Int,
    ): Flow<ChatEvent.Success> = flow {
        // Only a read timeout is set, so a stream can run as long as each chunk arrives within the
        // timeout of the last.
        val timeout = configManager.getRequestTimeoutSeconds().takeIf { it > 0 } ?: 30L
        val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor(context, subscriptionRepository))
            .readTimeout(timeout, TimeUnit.SECONDS).build()
        // The new user text is appended after the given history, as the last message.
        val body = JSONObject().put("stream", true).put("messages", JSONArray().apply {
            (messages + ApiMessage("user", text)).forEach { put(JSONObject().put("role", it.role).put("content", it.content)) }
        })
        val request = Request.Builder()
            .url(proxyUrl())
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // Unlike sendChat, failures are not turned into Retry or Error events; they end the flow
        // with an exception for the collector.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // One id is shared by every emission, so each one stands for the same growing message.
            val id = UUID.randomUUID().toString()
            val reply = StringBuilder()
            val source = response.body?.source() ?: throw IOException("no body")
            while (true) {
                // A null line means the stream ended. If neither "[DONE]" nor a finish_reason
                // arrived, the last emission has done set to false.
                val line = source.readUtf8Line() ?: break
                // Blank separator lines and other event fields are skipped.
                if (!line.startsWith("data:")) continue
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                val choice = JSONObject(data).getJSONArray("choices").getJSONObject(0)
                // A chunk without delta content adds nothing. For chunks "Hel" and "lo", the
                // emissions are "Hel" and then "Hello".
                reply.append(choice.optJSONObject("delta")?.optString("content", "") ?: "")
                // isNull is true both for a missing key and for JSON null, so only a concrete
                // reason marks the reply finished.
                val done = !choice.isNull("finish_reason")
                // Every data line emits, including chunks that add no text, which repeat the
                // previous reply.
                emit(ChatEvent.Success(model.ChatMessage(id, reply.toString(), false, Date(), done)))
            }
        }
    }.flowOn(Dispatchers.IO)
}
