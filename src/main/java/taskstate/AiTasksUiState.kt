package taskstate

import model.TaskCategory

/**
 * The category chips of the AI tasks screen and the selected one; "all" shows every section.
 */
data class AiTasksUiState(
    val selectedCategoryId: String = "all",
    val categories: List<Item> = emptyList(),
) {
    data class Item(
        val category: TaskCategory,
        val isSelected: Boolean,
    )
}
