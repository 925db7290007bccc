package me.melvinor.smsgateway.modules.localserver

import android.content.Context
import androidx.core.content.edit

/**
 * Only the switch is kept: this app has no local server.
 */
class LocalServerSettings(context: Context) {
    private val preferences = context.getSharedPreferences(
        "${context.packageName}_preferences",
        Context.MODE_PRIVATE,
    )

    var enabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) = preferences.edit(commit = true) { putBoolean(KEY_ENABLED, value) }

    companion object {
        private const val KEY_ENABLED = "localserver.enabled"
    }
}
