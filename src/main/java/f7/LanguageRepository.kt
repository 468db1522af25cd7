package f7

import android.content.Context
import java.util.Locale

/**
 * The languages the settings can offer, named in their own language, and the saved choice. The
 * choice is kept in the "language_settings" preferences; the "device-lang" entry stands for the
 * device's own language.
 */
class LanguageRepository(private val context: Context) {

    data class Language(val code: String, val position: Int, val name: String)

    /** Every locale the runtime knows, keyed by its language tag, e.g. "en" or "en-US". */
    val languages: List<Language> by lazy {
        Locale.getAvailableLocales()
            .filter { it.language.isNotEmpty() }
            .distinctBy { it.toLanguageTag() }
            .mapIndexed { index, locale ->
                Language(locale.toLanguageTag(), index + 1, locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) })
            }
    }

    val defaultLanguages: List<Language>
        get() = listOf(Language(DEVICE_LANGUAGE, 0, context.getString(com.obrino.R.string.setting_language_device)))

    private val preferences get() = context.getSharedPreferences("language_settings", Context.MODE_PRIVATE)

    /** The saved choice, or null when none was saved. */
    fun savedLanguage(): String? = preferences.getString(KEY_LANGUAGE, null)

    fun saveLanguage(code: String) {
        preferences.edit().putString(KEY_LANGUAGE, code).commit()
    }

    companion object {
        const val DEVICE_LANGUAGE = "device-lang"
        private const val KEY_LANGUAGE = "language"
    }
}
