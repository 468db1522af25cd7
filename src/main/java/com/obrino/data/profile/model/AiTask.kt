package com.obrino.data.profile.model

/**
 * One AI task: a ready-made job the chat does, with the ids of the content it adds to the chat.
 */
data class AiTask(
    val id: String,
    val taskContentIds: List<String>,
    val name: String,
    val description: String,
    val order: Int,
    val isPremium: Boolean,
)
