/*
 * Backend contract for registering a device token, as one suspend call.
 */
package app.service

interface ChatRedAIService {
    suspend fun registerDevice(deviceToken: String)
}
