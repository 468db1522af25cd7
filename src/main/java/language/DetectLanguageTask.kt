package language

/**
 * Guesses the language of a text from its writing system, for the speech voice: a script that
 * one main language uses gives that language's code; Latin or unknown scripts give null.
 */
class DetectLanguageTask(private val text: String) : suspend () -> String? {
    override suspend fun invoke(): String? {
        val script = text.codePoints().toArray()
            .filter { Character.isLetter(it) }
            .groupingBy { Character.UnicodeScript.of(it) }
            .eachCount()
            .maxByOrNull { it.value }?.key ?: return null
        return when (script) {
            Character.UnicodeScript.CYRILLIC -> "ru"
            Character.UnicodeScript.GREEK -> "el"
            Character.UnicodeScript.ARABIC -> "ar"
            Character.UnicodeScript.HEBREW -> "he"
            Character.UnicodeScript.HAN -> "zh"
            Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> "ja"
            Character.UnicodeScript.HANGUL -> "ko"
            Character.UnicodeScript.THAI -> "th"
            Character.UnicodeScript.DEVANAGARI -> "hi"
            else -> null
        }
    }
}
