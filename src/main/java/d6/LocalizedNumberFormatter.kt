package d6

import java.text.NumberFormat

/**
 * Writes a timer number in the locale's digits; without a format the plain number is written.
 */
class LocalizedNumberFormatter(private val format: NumberFormat?) : (Int) -> String {
    override fun invoke(value: Int): String = format?.format(value.toLong()) ?: value.toString()
}
