package me.melvinor.smsgateway.helpers

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /**
     * Wraps the context in the stored language; without one the context is returned unchanged,
     * so the system language applies.
     */
    fun onAttach(context: Context): Context {
        val language = SettingsHelper(context).language
        if (language.isNullOrBlank()) {
            return context
        }
        return wrap(context, language)
    }

    /**
     * Stores the language and returns the context wrapped in it.
     */
    fun setLocale(context: Context, language: String): Context {
        SettingsHelper(context).language = language
        return wrap(context, language)
    }

    private fun wrap(context: Context, language: String): Context {
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
