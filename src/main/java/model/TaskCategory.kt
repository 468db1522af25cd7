package model

import com.obrino.data.profile.model.AiTask

/**
 * A category of AI tasks; the id "all" stands for every category.
 */
data class TaskCategory(
    val id: String,
    val name: String,
    val tasks: List<AiTask>,
    val isPremium: Boolean,
)
