/*
 * Six singleton objects, each a function from a Context to a String that looks up one string
 * resource again on every call, with nothing cached; they come in title and description pairs for
 * three benefits. Because each is a plain (Context) -> String, a caller can keep the text without
 * holding a Context and resolve it once one is at hand, getting that context's current locale.
 */
package app.paywall.model

import android.content.Context
import com.obrino.R

// Titles and descriptions of the paywall's benefit cards, resolved when a card is bound.

object UnlimitedChatTitle : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_unlimited_chat_title)
}

object UnlimitedChatDescription : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_unlimited_chat_description)
}

object NoAdsTitle : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_no_ads_title)
}

object NoAdsDescription : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_no_ads_description)
}

object ChatHistoryTitle : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_chat_history_title)
}

object ChatHistoryDescription : (Context) -> String {
    override fun invoke(context: Context): String = context.getString(R.string.paywall_benefit_chat_history_description)
}
