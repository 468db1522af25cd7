/*
 * Defines a chat character as a data record holding an id, a display name, a paid-lock flag and
 * several string, drawable and color resource ids. Its companion supplies a fixed default list of
 * three characters. The resource fields store ids only, so callers must resolve them through the
 * app's resources.
 */
package app.lorvario

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obrino.R

/**
 * As a data class, equals and copy() cover every field, so two entries with the same id but
 * different resources are not equal.
 */
data class LorvaRio(
    val id: String,
    val name: String,
    @StringRes val descriptionRes: Int,
    @StringRes val prompt: Int,
    @StringRes val firstChat: Int,
    @DrawableRes val avatarDrawableRes: Int,
    @DrawableRes val coverDrawableRes: Int,
    @DrawableRes val backgroundDrawableRes: Int,
    val isPaidLocked: Boolean,
    @ColorRes val colorRes: Int,
) {

    /**
     * Because the companion is named Defaults, the list is reachable as either
     * LorvaRio.defaultFriends() or LorvaRio.Defaults.defaultFriends().
     */
    companion object Defaults {
        /**
         * Builds a new list on each call, ordered Linda, Kira Fox, Adam; only Kira Fox has
         * isPaidLocked set to true.
         */
        fun defaultFriends(): List<LorvaRio> = listOf(
            LorvaRio(
                id = "ai_friend_linda",
                name = "Linda",
                descriptionRes = R.string.linda_description,
                prompt = R.string.linda_prompt,
                firstChat = R.string.linda_first_chat,
                avatarDrawableRes = R.drawable.ic_ai_friend_linda,
                coverDrawableRes = R.drawable.ic_ai_friend_3,
                backgroundDrawableRes = R.drawable.ic_ai_friend_cover_3,
                isPaidLocked = false,
                colorRes = R.color.ai_friend_bg_3,
            ),
            LorvaRio(
                id = "ai_friend_kira",
                name = "Kira Fox",
                descriptionRes = R.string.kira_fox_description,
                prompt = R.string.kira_fox_prompt,
                firstChat = R.string.kira_fox_first_chat,
                avatarDrawableRes = R.drawable.ic_ai_friend_kira_fox,
                coverDrawableRes = R.drawable.ic_ai_friend_2,
                backgroundDrawableRes = R.drawable.ic_ai_friend_cover_2,
                isPaidLocked = true,
                colorRes = R.color.ai_friend_bg_2,
            ),
            LorvaRio(
                id = "ai_friend_adam",
                name = "Adam",
                descriptionRes = R.string.adam_description,
                prompt = R.string.adam_prompt,
                firstChat = R.string.adam_first_chat,
                avatarDrawableRes = R.drawable.ic_ai_friend_adam,
                coverDrawableRes = R.drawable.ic_ai_friend_1,
                backgroundDrawableRes = R.drawable.ic_ai_friend_cover_1,
                isPaidLocked = false,
                colorRes = R.color.ai_friend_bg_1,
            ),
        )
    }
}
