package app.home.state

import app.menu.model.ItemModel
import model.ChatTemplate
import model.Topic

/**
 * The topic chips, the selected topic (whose templates are listed) and the typed message.
 */
data class HomeUiState(
    val items: List<ItemModel> = emptyList(),
    val selectedTopic: Topic? = null,
    val selectedTemplate: ChatTemplate? = null,
    val message: String = "",
    val showSubscriptionButton: Boolean = false,
)
