/*
 * Stores an optional encryption passphrase in the shared app preferences; writes commit
 * synchronously, and setting null removes the key, so the getter returns null again.
 */
package me.melvinor.smsgateway.modules.encryption

import android.content.Context
import androidx.core.content.edit
import me.melvinor.smsgateway.helpers.appPreferences

class EncryptionSettings(context: Context) {
    private val preferences = appPreferences(context)

    var passphrase: String?
        get() = preferences.getString(KEY_PASSPHRASE, null)
        set(value) = preferences.edit(commit = true) { putString(KEY_PASSPHRASE, value) }

    companion object {
        private const val KEY_PASSPHRASE = "encryption.passphrase"
    }
}
