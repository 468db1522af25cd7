/*
 * Holds the topics a screen shows, starting as an empty list.
 */
package state

import model.Topic

data class TopicUiState(
    val topics: List<Topic> = emptyList(),
)
