package app.menu.model

import model.Topic

/**
 * One topic chip: the topic and whether it is the selected one.
 */
data class ItemModel(
    val topic: Topic,
    val isSelected: Boolean = false,
)
