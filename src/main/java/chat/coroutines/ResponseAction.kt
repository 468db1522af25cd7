/*
 * Plain enum of response actions. Declaration order fixes each constant's ordinal.
 */
package chat.coroutines

enum class ResponseAction {
    None,
    Stop,
    Regenerate
}
