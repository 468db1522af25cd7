/*
 * Holds the app context, the chat message DAO and a preferences store named "ai_friends", which
 * the use-case classes in this package read and write.
 */
package lorvario.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import app.chat.db.ChatMessageDao
import model.Topic

class AiFriendsRepository(
    val context: Context,
    val lorvaRioChatDao: ChatMessageDao
) {
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("ai_friends")

    val lorvaRio: Topic = Topic(
        "ai_friends",
        "ai_friends",
        "AI Friends",
        emptyList()
    )

    /**
     * The extension property's getter already compiles to getDataStore(Context), so this name
     * avoids a JVM signature clash.
     */
    @JvmName("aiFriendsDataStore")
    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore
}
