package model

import androidx.annotation.DrawableRes

/**
 * A chat topic: the home tiles, the idea chips and the chat screen all refer to it by id.
 * iconName names a drawable resource; iconRes, when set, is the drawable itself.
 */
data class Topic(
    val id: String,
    val iconName: String,
    val name: String,
    val templates: List<ChatTemplate>,
    @DrawableRes val iconRes: Int? = null,
)
