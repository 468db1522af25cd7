package model

/**
 * A ready-made prompt of a topic. The list rows show its name; picking it puts its message in the
 * chat.
 */
data class ChatTemplate(
    val id: String,
    val name: String,
    val message: String,
)
