package app.template.state

import model.Topic

/**
 * The home screen's topics: the tile grid and the grammar topics behind the grammar card.
 */
data class TemplateState(
    val topics: List<Topic> = emptyList(),
    val grammar: List<Topic> = emptyList(),
)
