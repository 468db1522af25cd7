/*
 * Holds two display flags, hideIcon and showLabel, both false by default.
 */
package state

data class AiWriterUiState(
    val hideIcon: Boolean = false,
    val showLabel: Boolean = false,
)
