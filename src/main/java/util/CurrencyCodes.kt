package util

/**
 * Groups store currencies into the three country tiers that decide which paywall variant a user
 * sees (1 = first group). A currency in no group is tier 0.
 */
object CurrencyCodes {
    val firstGroupCurrencies = setOf("USD", "EUR", "GBP", "CHF", "CAD", "AUD", "NZD", "NOK", "SEK", "DKK", "JPY", "SGD", "HKD", "ILS", "AED", "QAR", "KWD", "SAR")
    val secondGroupCurrencies = setOf("PLN", "CZK", "HUF", "RON", "BGN", "KRW", "TWD", "CLP", "MXN", "BRL", "ZAR", "MYR", "THB", "CNY", "TRY", "COP", "PEN", "UAH", "KZT", "RUB")
    val thirdGroupCurrencies = setOf("INR", "IDR", "PHP", "VND", "PKR", "BDT", "EGP", "NGN", "KES", "LKR", "MAD", "DZD", "GHS", "TZS", "UGX", "MMK", "NPR")

    /** A paywall discount such as 30.0 as the whole percent shown on the badge. */
    fun discountToInt(discount: Double): Int = discount.toInt()
}
