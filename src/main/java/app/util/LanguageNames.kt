package app.util

import java.util.Locale

/**
 * Display names of language codes for the translation history, e.g. "en" gives "English" under an
 * English default locale.
 */
object LanguageNames {
    fun displayName(languageCode: String): String = Locale(languageCode).displayLanguage
}
