/*
 * Turns each preferences snapshot into a User or null by parsing the JSON string stored under the
 * "user" key; a missing key also emits null.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import app.user.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class UserFlow(private val upstream: Flow<Preferences>) : Flow<User?> {
    override suspend fun collect(collector: FlowCollector<User?>) {
        upstream.collect { preferences ->
            val user = preferences.get(stringPreferencesKey("user"))?.let { userJson ->
                try {
                    JSONObject(userJson)
                } catch (e: Exception) {
                    // Malformed JSON yields null instead of failing the collection.
                    null
                }?.let { userObject ->
                    val username = userObject.get("username") as String
                    User(username)
                }
            }
            collector.emit(user)
        }
    }

}
