package me.melvinor.smsgateway.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The app's preferences file, which every settings class shares.
 */
fun appPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

/**
 * App-wide settings kept in the app's default SharedPreferences file.
 */
class SettingsHelper(context: Context) {
    private val preferences = appPreferences(context)

    /**
     * Language code chosen in the language dialog; null means the system language.
     */
    var language: String?
        get() = preferences.getString(KEY_LANGUAGE, null)
        set(value) = preferences.edit(commit = true) { putString(KEY_LANGUAGE, value) }

    /**
     * Whether the services start after the phone boots. A setter function rather than a var, so
     * the JVM signatures of the getter and setter stay as the callers expect.
     */
    val autostart: Boolean
        get() = preferences.getBoolean(KEY_AUTOSTART, false)

    fun setAutostart(value: Boolean) {
        preferences.edit(commit = true) { putBoolean(KEY_AUTOSTART, value) }
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        private const val KEY_AUTOSTART = "autostart"
    }
}
