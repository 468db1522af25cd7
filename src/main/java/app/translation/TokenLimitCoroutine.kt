/*
 * Updates the translation screen's token badge to "tokens/limit". When the count is over the limit
 * it also shows the ad view and an exceeded badge, plus either a one-time rewarded-ads dialog or a
 * toast.
 */
package app.translation

import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import com.obrino.R
import com.obrino.screen.translation.fragments.TranslationFragment

suspend fun handleTokenLimitExceeded(
    fragment: TranslationFragment,
    tokens: Int,
    tokenLimit: Int,
) {
    val binding = fragment.binding

    // Resets to the normal badge first, so an earlier exceeded style does not stick once the count
    // drops.
    binding.counterText.background = AppCompatResources.getDrawable(
        fragment.requireContext(),
        R.drawable.ic_badge_background
    )

    val isSubscribed = fragment.subscriptionManager.fetchFlag()
    fragment.binding.counterText.text = "$tokens/$tokenLimit"

    // The comparison is strictly greater: 1000/1000 keeps the normal badge, while 1001/1000
    // switches to exceeded.
    if (tokens > tokenLimit) {
        fragment.binding.limitAdView.isVisible = true

        fragment.binding.counterText.background = AppCompatResources.getDrawable(
            fragment.requireContext(),
            R.drawable.ic_badge_background_exceeded
        )

        if (!isSubscribed) {
            // limitShown keeps the dialog to one showing while the flag stays set. The subscribed
            // toast, by contrast, repeats on every call.
            if (!fragment.limitShown) {
                fragment.limitShown = true
                fragment.showRewardedAdsDialog("chat_typing_limit")
            }
        } else {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(
                    R.string.text_prompt_limit_reached,
                    tokenLimit
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
