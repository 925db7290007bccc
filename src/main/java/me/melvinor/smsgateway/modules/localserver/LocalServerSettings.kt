package me.melvinor.smsgateway.modules.localserver

import android.content.Context
import androidx.core.content.edit
import me.melvinor.smsgateway.helpers.appPreferences

/**
 * Only the switch is kept: this app has no local server.
 */
class LocalServerSettings(context: Context) {
    private val preferences = appPreferences(context)

    var enabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) = preferences.edit(commit = true) { putBoolean(KEY_ENABLED, value) }

    companion object {
        private const val KEY_ENABLED = "localserver.enabled"
    }
}
