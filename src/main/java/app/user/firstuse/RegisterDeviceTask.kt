/*
 * Registers this device with the chat service, using the device's ANDROID_ID as its token. It can
 * be called directly or run as a scope function, which ignores the scope.
 */
package app.user.firstuse

import android.provider.Settings
import kotlinx.coroutines.CoroutineScope

internal class RegisterDeviceTask  (private val repository: UserRepository ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = execute()
    suspend fun execute(){
        // Any failure, including a missing device id, is ignored
        try {
            // A null platform value here throws on assignment to String.
            val deviceToken: String = Settings.Secure.getString(repository.context.contentResolver, Settings.Secure.ANDROID_ID)
            repository.chatRedAIService.registerDevice(deviceToken);
        } catch (expected: Throwable) {
        }
    }
}
