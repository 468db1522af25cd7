package app.text

object StringSliceUtils {
    /** The text without the white space around it. */
    @JvmStatic
    fun trimText(text: CharSequence): CharSequence = text.trim()
}
