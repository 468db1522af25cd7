package com.obrino

/**
 * Runs when the special offer's countdown reaches zero: the offer ends and the menu opens.
 */
internal class OfferTimerAction(private val activity: SpecialOfferActivity) : () -> Unit {
    override fun invoke() {
        activity.openMenu()
    }
}
