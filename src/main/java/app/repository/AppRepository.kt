/*
 * Keeps app settings (version, version TTL, consent flag, proxy list, ads flag) in one Preferences
 * DataStore and loads version info from the backend. Each accessor moves to Dispatchers.IO, then
 * either edits one key or reads one value from the first emitted snapshot. saveProxies and
 * readProxies share a comma-joined string format. fetchVersionInfo also stores the TTL before it
 * returns.
 */
package app.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.dao.NewChatDao
import app.injection.AbValues
import app.network.VersionInfo
import config.backendUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class AppRepository(
	internal val context: Context,
	private val abValues: AbValues,
	private val newChatDao: NewChatDao
){
	
	/**
	 * Every method goes through context.dataStore, so all keys live in the single store named
	 * "app".
	 */
	internal val Context.dataStore by preferencesDataStore(name = "app")
	
	suspend fun saveVersion(version: String): Preferences = withContext(Dispatchers.IO){
		context.dataStore.edit { preferences ->
			preferences[stringPreferencesKey("version")] = version
		}
	}
	
	suspend fun isSkipConsent(): Boolean{
		return withContext(Dispatchers.IO) {
			// first() takes the current snapshot and stops collecting; a key that was never
			// written reads as null.
			val isConsent = context.dataStore.data
				.map { preferences -> preferences[booleanPreferencesKey("consent")] }
				.first()

			// Consent counts as given only after saveSkipConsent has stored true.
			isConsent ?: false
		}
	}
	
	suspend fun saveSkipConsent(): Preferences{
		return withContext(Dispatchers.IO) {
			context.dataStore.edit { preferences ->
				preferences[booleanPreferencesKey("consent")] = true
			}
		}
	}
	
	suspend fun saveProxies(proxies: Collection<String>): Preferences = withContext(Dispatchers.IO){
		// Entries are joined with commas, so an entry that itself contains a comma reads back as
		// several proxies. For example, ["a","b"] is stored as "a,b".
		context.dataStore.edit { preferences ->
			preferences[stringPreferencesKey("free_proxies")] = proxies.joinToString(separator = ",")
		}
	}
	
	suspend fun isAdsEnableAfterFirstMessage(): Boolean = withContext(Dispatchers.IO){
		return@withContext true
	}
	
	suspend fun saveVersionTtl(ttl: Int): Preferences{
		return withContext(Dispatchers.IO) {
			context.dataStore.edit { preferences ->
				preferences[intPreferencesKey("versionTtl")] = ttl
			}
		}
	}
	
	suspend fun getVersionTtl(): Int{
		return withContext(Dispatchers.IO) {
			val versionTtl = context.dataStore.data
				.map { preferences -> preferences[intPreferencesKey("versionTtl")] }
				.first()

			// Zero is also the value fetchVersionInfo stores when the response has no versionTtl.
			versionTtl ?: 0
		}
	}

	/** The proxies saveProxies stored, without empty entries. */
	suspend fun readProxies(): List<String> = withContext(Dispatchers.IO) {
		// Splitting "" yields [""], which the filter drops, so an empty saved collection reads
		// back as an empty list.
		context.dataStore.data.map { it[stringPreferencesKey("free_proxies")] }.first()
			?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
	}

	suspend fun setAdsAfterFirstMessage() = SetAdsAfterFirstMessage(this)()

	/** The banner shows once the first message has been sent. */
	suspend fun shouldShowBanner(): Boolean = withContext(Dispatchers.IO) {
		context.dataStore.data.map { it[booleanPreferencesKey("ads_after_first_message")] }.first() ?: false
	}

	/**
	 * Loads the version info from the backend and stores its TTL. A failed call gives version 0,
	 * which asks for no update, and false.
	 */
	suspend fun fetchVersionInfo(): Pair<VersionInfo, Boolean> = withContext(Dispatchers.IO) {
		try {
			val request = Request.Builder().url(backendUrl("https://config.example/version.json")).build()
			OkHttpClient().newCall(request).execute().use { response ->
				val json = JSONObject(response.body?.string() ?: "")
				saveVersionTtl(json.optInt("versionTtl", 0))
				Pair(VersionInfo(json.optInt("requiredVersion", 0), json.optInt("optionalVersion", 0)), true)
			}
		} catch (e: Exception) {
			Pair(VersionInfo(), false)
		}
	}
}
