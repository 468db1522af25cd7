package app.util

import android.content.Context
import com.obrino.R
import java.util.regex.Pattern

/**
 * Writes a price with its billing period, such as "$4.99 / week". Only one-unit weeks, months and
 * years are localized; any other period leaves the price as given.
 */
object PriceFormatter {
    fun format(context: Context, period: String, price: String): String {
        if (!Pattern.compile("(P\\d{1,2}[DWMY])").matcher(period).matches()) return price
        val unit = period.takeLast(1)
        if (period.substringAfter("P").substringBefore(unit) != "1") return price
        val resId = when (unit) {
            "W" -> R.string.price_period_week
            "M" -> R.string.price_period_month
            "Y" -> R.string.price_period_year
            else -> return price
        }
        return context.getString(resId, price)
    }
}
